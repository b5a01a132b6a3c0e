package B;

/**
 * The view of the pivot field buttons a pivot chart shows along its top.
 */
public class PivotFieldView extends ChartElementView
{
	PivotFieldView(ChartPainter chart)
	{
		super(chart);
	}

	/**
	 * The row of buttons takes a line of text above the plot.
	 */
	void layout(O.DeviceContext gc)
	{
		ChartPainter c = chart();
		c.selectFontForPaint(gc, c.getLabel());
		// One text line plus m_iY72 high, inset m_iX72 on each side.
		setBounds(c.x + c.m_iX72, c.y + c.m_iY72, c.width - 2 * c.m_iX72, gc.getTextHeight() + c.m_iY72);
	}

	/**
	 * Paints the button row, or without a context hit-tests it.
	 */
	void paint(O.DeviceContext gc, ChartSelection selection)
	{
		if (gc == null)
			hitTest(selection);
		else
			gc.paintChildButton(x, y, width, height, false);
	}

	void addToImageMap(O.DeviceContext g)
	{
		g.getImageMap().addChild(new ChartMapNode(ChartMapNode.eChartElement));
	}

	protected ChartLocation getModelLocation()
	{
		// No location and no backdrop of their own; both are null.
		return null;
	}

	protected AreaFormat getBackDrop()
	{
		return null;
	}

	protected ChartText getLabel()
	{
		return chart().getLabel();
	}

	/**
	 * The buttons cannot be deleted from the chart, so this does nothing.
	 */
	public void delete()
	{
	}

	public void getSelectionRgn(O.Region r)
	{
		ChartSelection.addBounds(r, this);
	}

	public short getSelectedType()
	{
		// Type 5 follows the legend's 4.
		return 5;
	}

	public Object getSelectedItem()
	{
		return chart().getPivotTable();
	}

	public String getSelectedTip()
	{
		return null;
	}
}
