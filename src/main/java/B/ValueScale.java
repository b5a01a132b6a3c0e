package B;

/**
 * The value scale: its bounds and units (NaN automatic), logarithmic or not, and the unit its
 * labels are shown in (displayUnit 0 none, 1 hundreds .. 9 trillions, -1 displayUnitValue).
 */
public class ValueScale extends AxisScale
{
	/**
	 * NaN in any of the four bounds and units means automatic. Test with the isAuto methods, since
	 * NaN compares unequal even to itself.
	 */
	double m_min = Double.NaN;
	double m_max = Double.NaN;
	double m_major = Double.NaN;
	double m_minor = Double.NaN;
	boolean m_bLog;
	public int displayUnit;
	public double displayUnitValue;

	ValueScale()
	{
		// The value scale is AxisScale type 1.
		super((short) 1);
	}

	public boolean isLogarithmic()
	{
		return m_bLog;
	}

	public boolean isAutoMinimum()
	{
		return Double.isNaN(m_min);
	}

	public boolean isAutoMaximum()
	{
		return Double.isNaN(m_max);
	}

	public boolean isAutoMajorUnit()
	{
		return Double.isNaN(m_major);
	}

	public boolean isAutoMinorUnit()
	{
		return Double.isNaN(m_minor);
	}

	/**
	 * Returns NaN while the minimum is automatic, not a computed bound.
	 */
	public double getMinimum() throws com.mirafen.CellException
	{
		return m_min;
	}

	public double getMaximum() throws com.mirafen.CellException
	{
		return m_max;
	}

	public double getMajorUnit()
	{
		return m_major;
	}

	public double getMinorUnit()
	{
		return m_minor;
	}
}
