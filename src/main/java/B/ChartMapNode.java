package B;

/**
 * A chart element's node in an image map, with its area.
 */
public class ChartMapNode extends O.ImageMapNode
{
	/**
	 * ChartPainter.addToImageMap gives the current node type eChartMapElement and adds a child of
	 * type eChartElement under it.
	 */
	public static final int eChartMapElement = 5;
	public static final int eChartElement = 6;

	final O.Bounds m_coordinates = new O.Bounds();

	public ChartMapNode(int type)
	{
		super(type);
	}

	public void setCoordinates(O.Bounds bounds)
	{
		m_coordinates.setBounds(bounds);
	}
}
