package B;

/**
 * The view of a chart's legend: a colour key and a name for each series, or for each point of
 * a chart that varies colours by point, in a column at the side or a row above or below.
 */
public class LegendView extends ChartElementView
{
	/**
	 * True at first so that the first layoutIfNeeded measures the entries.
	 */
	private boolean refresh = true;
	private String[] names = new String[0];
	private int entryWidth;
	private int entryHeight;

	LegendView(ChartPainter chart)
	{
		super(chart);
	}

	/**
	 * The entries are to be laid out again.
	 */
	void markForLayout()
	{
		refresh = true;
	}

	public boolean isVisible()
	{
		ChartLegend legend = chart().getLegend();
		return legend != null && legend.isVisible() && legend.getItemCount() > 0;
	}

	private String[] names()
	{
		ChartGroup group = chart().getPlot().getGroup();
		// Varying colours by point: one entry per category of the first series, none when there is
		// no series.
		if (group.m_bVaryColors)
			return group.getSeriesCount() > 0 ? group.getSeries(0).m_categories : new String[0];
		// Otherwise one entry per series; a name may be null.
		String[] result = new String[group.getSeriesCount()];
		for (int i = 0; i < result.length; i++)
			result[i] = group.getSeries(i).m_name;
		return result;
	}

	/**
	 * Measures the entries and places the legend at its side of the chart, centred along it.
	 */
	void layout(O.DeviceContext gc)
	{
		ChartPainter c = chart();
		ChartLegend legend = c.getLegend();
		names = names();
		gc.setFont(legend.getFont());
		int th = gc.getTextHeight();
		int textWidth = 0;
		for (String name : names)
			textWidth = Math.max(textWidth, AxesPlotView.measure(gc, name).width);
		// Key, gap, longest name, padding. With a text height of 12, m_iX72 6, a name of 80 and
		// m_iX144 12 this gives 110.
		entryWidth = th + c.m_iX72 + textWidth + c.m_iX144;
		entryHeight = th + c.m_iY36;
		// Placements 3 and 4 stack the entries in a column, the others in a row.
		boolean column = legend.getPlacement() >= 3;
		int w = column ? entryWidth : entryWidth * names.length;
		int h = column ? entryHeight * names.length : entryHeight;
		// Capped to the chart less its margins: five entries of 110 in a row want 562 but get at
		// most width - 4 * m_iX72.
		w = Math.min(w + 2 * c.m_iX72, c.width - 4 * c.m_iX72);
		h = Math.min(h + 2 * c.m_iY72, c.height - 4 * c.m_iY72);
		// 3 at the right, 4 at the left, 2 at the top below a visible title, 1 in the top right
		// corner, any other at the bottom.
		switch (legend.getPlacement())
		{
			case 3:
				setBounds(c.right() - 2 * c.m_iX72 - w, c.y + (c.height - h) / 2, w, h);
				break;
			case 4:
				setBounds(c.x + 2 * c.m_iX72, c.y + (c.height - h) / 2, w, h);
				break;
			case 2:
				setBounds(c.x + (c.width - w) / 2, c.getTitleView().isVisible() ? c.getTitleView().bottom() + c.m_iY72 : c.y + 2 * c.m_iY72, w, h);
				break;
			case 1:
				setBounds(c.right() - 2 * c.m_iX72 - w, c.y + 2 * c.m_iY72, w, h);
				break;
			default:
				setBounds(c.x + (c.width - w) / 2, c.bottom() - 2 * c.m_iY72 - h, w, h);
		}
		// Cleared only after a full layout; paint draws the names measured here.
		refresh = false;
	}

	/**
	 * Lays out with the context when marked so.
	 */
	void layoutIfNeeded(O.DeviceContext gc)
	{
		// A hidden legend stays marked, so it lays out when it is shown again.
		if (refresh && isVisible())
			layout(gc);
	}

	/**
	 * Paints the legend, or without a context hit-tests it.
	 */
	void paint(O.DeviceContext gc, ChartSelection selection)
	{
		if (!isVisible())
			return;
		if (gc == null)
		{
			hitTest(selection);
			return;
		}
		ChartPainter c = chart();
		ChartLegend legend = c.getLegend();
		paintBackDrop(gc, this);
		c.selectFontForPaint(gc, legend);
		int th = gc.getTextHeight();
		boolean column = legend.getPlacement() >= 3;
		for (int i = 0; i < names.length; i++)
		{
			int ex = x + c.m_iX72 + (column ? 0 : i * entryWidth);
			int ey = y + c.m_iY72 + (column ? i * entryHeight : 0);
			// The key is two thirds of the text height, centred in the entry: 12 gives 8.
			int key = th * 2 / 3;
			// colorOf(i) gives the colour of series i, or of point i when colours vary by point.
			gc.rectangle(ex, ey + (entryHeight - key) / 2, ex + key, ey + (entryHeight - key) / 2 + key, 23, ChartSeries.colorOf(i));
			gc.drawText(new BI.TextBuffer(names[i]), new O.Bounds(ex + th + c.m_iX72 / 2, ey, entryWidth - th - c.m_iX72, entryHeight),
					0x4000004L);
		}
		paintSelectionHandles(gc, this);
	}

	void addToImageMap(O.DeviceContext g)
	{
		g.getImageMap().addChild(new ChartMapNode(ChartMapNode.eChartElement));
	}

	protected ChartLocation getModelLocation()
	{
		return chart().getLegend().getLocation();
	}

	protected AreaFormat getBackDrop()
	{
		return chart().getLegend();
	}

	protected ChartText getLabel()
	{
		return chart().getLegend();
	}

	/**
	 * Hides the legend.
	 */
	public void delete()
	{
		// Hides rather than removes the legend, and has everything laid out again.
		chart().getLegend().m_bVisible = false;
		chart().invalidateAll();
	}

	public void getSelectionRgn(O.Region r)
	{
		ChartSelection.addBounds(r, this);
	}

	public short getSelectedType()
	{
		return 4;
	}

	public Object getSelectedItem()
	{
		return chart().getLegend();
	}

	public String getSelectedTip()
	{
		return chart().getRscString(0x4000000C);
	}
}
