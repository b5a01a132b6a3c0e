package B;

/**
 * A segment of a pie: the bounds of its pie, its start angle and its extent in degrees.
 */
public class PieSegment
{
	final O.Bounds m_bounds = new O.Bounds();
	/**
	 * Both the start angle and the extent are whole degrees, as PiePlotView rounds them.
	 */
	int m_startAngle;
	int m_extent;
	// the point it shows
	int m_point;

	public O.Bounds getBounds()
	{
		return m_bounds;
	}
}
