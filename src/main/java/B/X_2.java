package B;

/**
 * The category scale: whether the value axis crosses between categories or at their middle.
 */
public class X_2 extends AxisScale
{
	boolean m_bCrossBetween = true;

	X_2()
	{
		super((short) 0);
	}

	public boolean isCrossBetween()
	{
		return m_bCrossBetween;
	}
}
