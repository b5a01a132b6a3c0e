package B;

/**
 * The view of a chart's plot; a kind for each way of plotting (AxesPlotView, RadarPlotView, PiePlotView and
 * the 3-D ones of package D). ChartPainter makes the kind its chart type needs.
 */
public abstract class PlotView extends ChartElementView
{
	protected PlotView(ChartPainter chart)
	{
		super(chart);
	}

	/**
	 * Whether this view plots charts of the given type.
	 */
	public abstract boolean checkType(short type);

	/**
	 * Lays out what the plot holds (axes, labels, segments) in its bounds.
	 */
	protected abstract void layout(O.DeviceContext gc);

	/**
	 * Paints the series.
	 */
	protected abstract void paintPlot(O.DeviceContext gc);

	/**
	 * Forgets the plot's layout: the next layout starts anew.
	 */
	void resetLayout()
	{
		// Zero bounds, so the next layout starts from nothing.
		setBounds(0, 0, 0, 0);
	}

	/**
	 * Paints the plot, or without a context hit-tests it.
	 */
	void paint(O.DeviceContext gc, ChartSelection selection)
	{
		if (gc == null)
		{
			// Hit-testing uses the bounds from the last paint; no layout is done here.
			hitTest(selection);
			return;
		}
		// Laid out on every paint, before anything is drawn; the series come over the backdrop and
		// the handles over both.
		layout(gc);
		paintBackDrop(gc, this);
		paintPlot(gc);
		paintSelectionHandles(gc, this);
	}

	/**
	 * The plot takes the chart's inside.
	 */
	void preLayoutAutoFirst(O.DeviceContext gc)
	{
		ChartPainter c = chart();
		// A margin of twice m_iX72 and m_iY72 on each side, as the legend keeps.
		setBounds(c.x + 2 * c.m_iX72, c.y + 2 * c.m_iY72, c.width - 4 * c.m_iX72, c.height - 4 * c.m_iY72);
	}

	void moveY(int dy)
	{
		y += dy;
		height -= dy;
	}

	/**
	 * The plot leaves the legend its side.
	 */
	void preLayoutAutoLast(O.DeviceContext gc)
	{
		// Reads the legend's bounds, so the legend must be laid out first.
		ChartPainter c = chart();
		LegendView legend = c.getLegendView();
		if (!legend.isVisible())
			return;
		// The plot gives up its part on the legend's side and keeps m_iX144 or m_iY144 clear of
		// it. Any other placement cuts the plot off above the legend's top.
		switch (c.getLegend().getPlacement())
		{
			case 3:
				width = legend.x - c.m_iX144 - x;
				break;
			case 4:
				width = right() - legend.right() - c.m_iX144;
				x = legend.right() + c.m_iX144;
				break;
			case 2:
				height = bottom() - legend.bottom() - c.m_iY144;
				y = legend.bottom() + c.m_iY144;
				break;
			default:
				height = legend.y - c.m_iY144 - y;
		}
	}

	void addToImageMap(O.DeviceContext g)
	{
		g.getImageMap().addChild(new ChartMapNode(ChartMapNode.eChartElement));
	}

	protected ChartLocation getModelLocation()
	{
		return chart().getPlot().m_label.getLocation();
	}

	protected AreaFormat getBackDrop()
	{
		return chart().getPlot().m_label;
	}

	protected ChartText getLabel()
	{
		return chart().getPlot().m_label;
	}

	/**
	 * The plot cannot go: deleting it clears its format.
	 */
	public void delete()
	{
		ChartText label = chart().getPlot().m_label;
		// Fill and line go back to those of a new AreaFormat; text and location stay.
		label.m_fill = new AreaFormat().m_fill;
		label.m_line = new AreaFormat().m_line;
	}

	public void getSelectionRgn(O.Region r)
	{
		ChartSelection.addBounds(r, this);
	}

	public short getSelectedType()
	{
		return 2;
	}

	public Object getSelectedItem()
	{
		return chart().getPlot();
	}

	public String getSelectedTip()
	{
		return chart().getRscString(0x4000000A);
	}

	/**
	 * The series the plot shows.
	 */
	ChartGroup group()
	{
		return chart().getPlot().getGroup();
	}
}
