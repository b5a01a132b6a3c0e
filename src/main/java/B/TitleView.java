package B;

/**
 * The view of a chart's title, centred at the top of the chart.
 */
public class TitleView extends ChartElementView
{
	// the title's distance from the top of the chart
	int m_iDefaultY;

	TitleView(ChartPainter chart)
	{
		super(chart);
	}

	public boolean isVisible()
	{
		ChartTitle title = chart().getTitle();
		return title != null && title.isVisible();
	}

	/**
	 * Measures the title, fitting it into four fifths of the chart's width, and places it.
	 */
	void layout(O.DeviceContext gc)
	{
		ChartPainter c = chart();
		ChartTitle title = c.getTitle();
		// The title's top sits the chart's vertical margin m_iY144 below the chart's top edge.
		m_iDefaultY = c.m_iY144;
		O.Bounds b = new O.Bounds();
		// The width is capped at four fifths of the chart and the height at a quarter. A chart 500
		// wide wraps the title within 400.
		c.drawText(gc, title, b, new BI.TextBuffer(title.getText()), c.width * 4 / 5, c.height / 4, -1, false, false);
		// A 200-wide title on a 500-wide chart at x 0 starts at x 150.
		setBounds(c.x + (c.width - b.width) / 2, c.y + m_iDefaultY, b.width, b.height);
	}

	/**
	 * Paints the title, or without a context hit-tests it.
	 */
	void paint(O.DeviceContext gc, ChartSelection selection)
	{
		if (!isVisible())
			return;
		// Without a context nothing is painted; only the hit-test runs.
		if (gc == null)
		{
			hitTest(selection);
			return;
		}
		ChartTitle title = chart().getTitle();
		// The backdrop goes first so the text lies over it, and the handles go last so they stay
		// on top.
		paintBackDrop(gc, this);
		chart().selectFontForPaint(gc, title);
		gc.drawText(new BI.TextBuffer(title.getText()), this, title.getTextStyle(), 5L);
		paintSelectionHandles(gc, this);
	}

	void addToImageMap(O.DeviceContext g)
	{
		g.getImageMap().addChild(new ChartMapNode(ChartMapNode.eChartElement));
	}

	protected ChartLocation getModelLocation()
	{
		return chart().getTitle().getLocation();
	}

	protected AreaFormat getBackDrop()
	{
		return chart().getTitle();
	}

	protected ChartText getLabel()
	{
		return chart().getTitle();
	}

	/**
	 * Takes the title off the chart.
	 */
	public void delete()
	{
		// With no text the title is gone. The whole chart is invalidated, not just the title's
		// bounds.
		chart().getTitle().m_text = null;
		chart().invalidateAll();
	}

	public void getSelectionRgn(O.Region r)
	{
		ChartSelection.addBounds(r, this);
	}

	public short getSelectedType()
	{
		return 3;
	}

	public Object getSelectedItem()
	{
		return chart().getTitle();
	}

	public String getSelectedTip()
	{
		return chart().getRscString(0x4000000B);
	}
}
