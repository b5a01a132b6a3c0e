package B;

/**
 * The category scale: whether the value axis crosses between categories or at their middle.
 */
public class CategoryScale extends AxisScale
{
	/**
	 * True by default, so a new category scale has the value axis cross between categories.
	 */
	boolean m_bCrossBetween = true;

	CategoryScale()
	{
		super((short) 0);
	}

	public boolean isCrossBetween()
	{
		return m_bCrossBetween;
	}
}
