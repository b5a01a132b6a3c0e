package B;

/**
 * The date scale: its bounds (NaN automatic) and its major unit, an interval of days (0-4),
 * months (5, 6) or years (7).
 */
public class DateScale extends AxisScale
{
	/**
	 * NaN marks automatic; test it with isNaN, since NaN equals nothing, not even itself.
	 */
	double m_min = Double.NaN;
	double m_max = Double.NaN;
	int m_majorInterval;
	short m_majorUnitType;

	DateScale()
	{
		super((short) 2);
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
		// An interval of 0 means automatic, whatever the unit type.
		return m_majorInterval == 0;
	}

	public double getMinimum() throws com.mirafen.CellException
	{
		return m_min;
	}

	public double getMaximum() throws com.mirafen.CellException
	{
		return m_max;
	}

	public int getMajorUnitInterval()
	{
		return m_majorInterval;
	}

	public short getMajorUnitType()
	{
		return m_majorUnitType;
	}
}
