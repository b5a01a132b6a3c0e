package B;

/**
 * The scale of an axis. Type 0 category, 1 value, 2 date, 3 series. It tells where the other
 * axis crosses: at the minimum, the maximum, zero (automatic) or at the intersection value.
 */
public class AxisScale
{
	short m_type;
	boolean m_bReverseOrder;
	/**
	 * A new scale crosses automatically. The min and max flags and m_intersection start off and 0.
	 */
	public boolean m_bAutoIntersection = true;
	public boolean m_bCrossMin;
	boolean m_bCrossMax;
	double m_intersection;

	AxisScale(short type)
	{
		m_type = type;
	}

	public short getType()
	{
		return m_type;
	}

	public boolean isReverseOrder()
	{
		return m_bReverseOrder;
	}

	public boolean isCrossMax()
	{
		return m_bCrossMax;
	}

	public double getIntersection()
	{
		return m_intersection;
	}
}
