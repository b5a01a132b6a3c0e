package B;

/**
 * A text of an axis (its title, or the block of its tick labels) as the chart lays it out so that
 * texts do not overlap.
 */
public class AxisText extends O.Bounds
{
	public final AxisInfo m_axisInfo = new AxisInfo();

	AxisText(int x, int y, int width, int height, boolean vertical)
	{
		super(x, y, width, height);
		m_axisInfo.m_bVerticalForTickLabels = vertical;
	}

	/**
	 * Moves the text by shift.
	 */
	void move(O.DeviceContext g, O.Point shift)
	{
		// A vertical axis text keeps its x and follows shift.y only. A horizontal one also moves
		// by shift.x, but in the opposite direction.
		translate(m_axisInfo.m_bVerticalForTickLabels ? 0 : -shift.x, shift.y);
	}

	/**
	 * The text overlaps another axis text: it moves out of the way along its axis by its own size.
	 */
	void moveAside(O.DeviceContext g)
	{
		// One step of its own size along its axis: vertical texts move down by their height,
		// horizontal ones left by their width.
		if (m_axisInfo.m_bVerticalForTickLabels)
			translate(0, height);
		else
			translate(-width, 0);
	}

	public static class AxisInfo
	{
		// the labels run along a vertical axis
		public boolean m_bVerticalForTickLabels;
	}
}
