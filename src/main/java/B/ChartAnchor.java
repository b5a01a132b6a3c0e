package B;

/**
 * The anchor of a shape inside a chart: in 1/4000 of the chart's inner size (model
 * coordinates), or in pixels.
 */
public class ChartAnchor implements S.ClientAnchor
{
	public int left;
	public int top;
	public int right;
	public int bottom;
	/**
	 * False by default, so a new anchor is in 1/4000 model units; copy carries this flag along
	 * with the four edges.
	 */
	boolean m_bPixels;

	public boolean isModelCoordinates()
	{
		return !m_bPixels;
	}

	public BI.Copyable clone(BI.CopyContext info)
	{
		ChartAnchor a = new ChartAnchor();
		a.copy(this, info);
		return a;
	}

	public void copy(BI.Copyable source, BI.CopyContext info)
	{
		ChartAnchor s = (ChartAnchor) source;
		left = s.left;
		top = s.top;
		right = s.right;
		bottom = s.bottom;
		m_bPixels = s.m_bPixels;
	}
}
