package B;

/**
 * The plot of a chart with a category and a value axis: columns (type 0), bars (4), lines (1),
 * areas (2, 3) and points (8, 9). It lays out the value scale, the labels and titles of the
 * axes, then paints gridlines, axes and series.
 */
public class AxesPlotView extends PlotView
{
	// the inside of the axes
	final O.Bounds m_inner = new O.Bounds();
	double m_min;
	double m_max;
	double m_step;
	private final BI.ObjectArray labels = new BI.ObjectArray(AxisText.class);
	private final BI.ObjectArray titles = new BI.ObjectArray(AxisText.class);

	public AxesPlotView(ChartPainter chart)
	{
		super(chart);
	}

	public boolean checkType(short type)
	{
		// Any type up to 4 is accepted, bars included; 8 and 9 are the point types.
		return type <= 4 || type == 8 || type == 9;
	}

	boolean horizontal()
	{
		return chart().getModel().getChartType() == 4;
	}

	/**
	 * The value scale from 0 or the least value to the greatest, in steps of 1, 2 or 5 times a
	 * power of ten, about five of them; a scale of the model that is not automatic is kept.
	 */
	void scale()
	{
		ChartGroup group = group();
		// Starting both at 0 keeps zero inside an automatic scale, so all-positive data still
		// scales from 0.
		double min = 0, max = 0;
		for (int i = 0; i < group.getSeriesCount(); i++)
			for (double v : group.getSeries(i).m_values)
			{
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		ValueScale vs = group.getAxes().m_yAxis.m_valueScale;
		if (!vs.isAutoMinimum())
			min = vs.m_min;
		if (!vs.isAutoMaximum())
			max = vs.m_max;
		// Equal or reversed limits would make valuePos divide by zero; one unit of range prevents
		// that.
		if (max <= min)
			max = min + 1;
		// Example: values 3 and 37 give min 0, max 37, raw step 7.4, nice step 10, scale 0 to 40.
		double step = vs.isAutoMajorUnit() ? niceStep((max - min) / 5) : vs.m_major;
		// Flooring to a step: values -12 and 30 give step 10 and a minimum of -20.
		m_min = vs.isAutoMinimum() ? Math.floor(min / step) * step : min;
		// The 1e-9 keeps a maximum already on a step, such as 40 from a step of 10, from rising
		// one step further through rounding error.
		m_max = vs.isAutoMaximum() ? Math.ceil(max / step - 1e-9) * step : max;
		m_step = step;
	}

	static double niceStep(double raw)
	{
		// raw must be above 0, which scale() guarantees. The result is 1, 2, 5 or 10 times p.
		// Example: 0.34 gives p 0.1, f 3.4, step 0.5.
		double p = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / p;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * p;
	}

	static String number(double v)
	{
		// Values within 1e-9 of an integer print without a decimal point.
		if (Math.abs(v - Math.rint(v)) < 1e-9)
			return Long.toString(Math.round(v));
		// Rounding to nine decimals hides error summed over steps: 0.1 + 0.2 gives
		// 0.30000000000000004 but prints 0.3.
		return Double.toString(Math.round(v * 1e9) / 1e9);
	}

	/**
	 * The width and height text needs in the context's font.
	 */
	static O.Bounds measure(O.DeviceContext gc, String text)
	{
		O.Bounds r = new O.Bounds(0, 0, 10000, 10000);
		gc.drawText(new BI.TextBuffer(text), r, 0xF000L);
		return r;
	}

	/**
	 * Leaves room for the labels and titles of the axes around the inside, and places the titles
	 * so that they overlap neither the legend, the chart's title nor each other.
	 */
	protected void layout(O.DeviceContext gc)
	{
		ChartPainter c = chart();
		// scale() must run first, because the label widths come from the values m_min to m_max.
		scale();
		AxisGroup axes = group().getAxes();
		boolean horiz = horizontal();
		ChartAxis valueAxis = axes.m_yAxis, categoryAxis = axes.m_xAxis;
		gc.setFont(valueAxis.getLabels().getFont());
		int th = gc.getTextHeight();
		int valueWidth = 0;
		// Adding half a step to the bound keeps m_max from being skipped when repeated additions
		// overshoot it slightly.
		for (double v = m_min; v <= m_max + m_step / 2; v += m_step)
			valueWidth = Math.max(valueWidth, measure(gc, number(v)).width);
		int categoryWidth = 0;
		ChartSeries first = group().getSeriesCount() > 0 ? group().getSeries(0) : null;
		if (first != null)
			for (String s : first.m_categories)
				categoryWidth = Math.max(categoryWidth, measure(gc, s).width);
		int left = horiz ? categoryWidth : valueWidth;
		int gap = c.m_iX72;
		// Half a text height above and to the right keeps the end labels, centred on their ticks,
		// inside. One text height plus m_iY72 below is the category label row.
		m_inner.setBounds(x + left + gap, y + th / 2, width - left - gap - th / 2, height - th / 2 - th - c.m_iY72);
		labels.clear();
		titles.clear();
		// Label block 0 is the left column and block 1 the bottom row. The title steps below move
		// them by these indexes.
		labels.add(new AxisText(x, y, left, height, true));
		labels.add(new AxisText(m_inner.x, m_inner.bottom(), m_inner.width, th, false));
		ChartTitle vt = horiz ? categoryAxis.m_title : valueAxis.m_title;
		ChartTitle ht = horiz ? valueAxis.m_title : categoryAxis.m_title;
		// In a bar chart the categories run down, so the category title takes the left side.
		if (vt.isVisible())
		{
			gc.setFont(vt.getFont());
			int w = gc.getTextHeight();
			// The vertical title takes a column one text height wide plus a gap, and the inside
			// and label block 0 shift right by it.
			m_inner.x += w + gap;
			m_inner.width -= w + gap;
			((AxisText) labels.getObject(0)).translate(w + gap, 0);
			// Titles are added vertical first; paintPlot reads them back in this same order.
			titles.add(new AxisText(x, m_inner.y, w, m_inner.height, true));
		}
		if (ht.isVisible())
		{
			gc.setFont(ht.getFont());
			int h = gc.getTextHeight();
			// The horizontal title takes a bottom row, and the inside and label row 1 rise by it.
			m_inner.height -= h + c.m_iY72;
			((AxisText) labels.getObject(1)).translate(0, -h - c.m_iY72);
			titles.add(new AxisText(m_inner.x, bottom() - h, m_inner.width, h, false));
		}
		if (c.isAdjustTextIntersect())
			c.checkAxisTitleIntersection(gc, labels, titles);
	}

	/**
	 * Where value v lies along the value axis, in pixels.
	 */
	int valuePos(double v)
	{
		// m_max is above m_min after scale(). Vertical positions count up from the bottom.
		// Example: scale 0 to 40, height 200, v 10 gives bottom - 50.
		double f = (v - m_min) / (m_max - m_min);
		return horizontal() ? m_inner.x + (int) Math.round(f * m_inner.width)
				: m_inner.bottom() - (int) Math.round(f * m_inner.height);
	}

	protected void paintPlot(O.DeviceContext gc)
	{
		ChartPainter c = chart();
		ChartGroup group = group();
		AxisGroup axes = group.getAxes();
		boolean horiz = horizontal();
		short type = c.getModel().getChartType();
		ChartText labelsFont = axes.m_yAxis.getLabels();
		c.selectFontForPaint(gc, labelsFont);
		int th = gc.getTextHeight();
		// gridlines and value labels
		for (double v = m_min; v <= m_max + m_step / 2; v += m_step)
		{
			int p = valuePos(v);
			if (axes.m_yAxis.getMajorGrid().isVisible())
			{
				gc.setPen(22);
				if (horiz)
					gc.polyLine(new int[] { p, p }, new int[] { m_inner.y, m_inner.bottom() }, 2);
				else
					gc.polyLine(new int[] { m_inner.x, m_inner.right() }, new int[] { p, p }, 2);
			}
			O.Bounds box = horiz ? new O.Bounds(p - 200, m_inner.bottom() + c.m_iY36, 400, th)
					: new O.Bounds(x, p - th / 2, m_inner.x - c.m_iX72 - x, th);
			gc.drawText(new BI.TextBuffer(number(v)), box, horiz ? 1L : 2L);
		}
		int points = 0;
		for (int i = 0; i < group.getSeriesCount(); i++)
			points = Math.max(points, group.getSeries(i).m_values.length);
		int length = horiz ? m_inner.height : m_inner.width;
		// Each category gets an equal slot: 500 pixels for 7 points gives 71 each, and 3 pixels
		// are left at the end.
		int slot = points > 0 ? length / points : length;
		// Bars and areas start at 0 clamped into the scale, so a scale from 10 up starts them at
		// the bottom.
		int zero = valuePos(Math.max(m_min, Math.min(0, m_max)));
		// category labels
		ChartSeries first = group.getSeriesCount() > 0 ? group.getSeries(0) : null;
		// The first series' categories label every series.
		for (int j = 0; first != null && j < first.m_categories.length; j++)
		{
			int s = (horiz ? m_inner.y : m_inner.x) + j * slot;
			O.Bounds box = horiz ? new O.Bounds(x, s, m_inner.x - c.m_iX72 - x, slot)
					: new O.Bounds(s, m_inner.bottom() + c.m_iY36, slot, th);
			gc.drawText(new BI.TextBuffer(first.m_categories[j]), box, horiz ? 6L : 0x4000001L);
		}
		int n = group.getSeriesCount();
		for (int i = 0; i < n; i++)
		{
			ChartSeries series = group.getSeries(i);
			int color = series.m_backDrop.getFill().getForegroundColor();
			int count = series.m_values.length;
			// The two extra points close an area down to the zero line.
			int[] xs = new int[count + 2], ys = new int[count + 2];
			for (int j = 0; j < count; j++)
			{
				int p = valuePos(series.m_values[j]);
				int s = (horiz ? m_inner.y : m_inner.x) + j * slot;
				if (type == 0 || type == 4)
				{
					// the series of a category side by side, a gap of gapWidth percent of a bar
					// between categories
					int barWidth = slot * 100 / (n * 100 + group.m_gapWidth);
					int b = s + (slot - n * barWidth) / 2 + i * barWidth;
					if (horiz)
						paintBar(gc, Math.min(zero, p), b, Math.abs(p - zero), barWidth, color);
					else
						paintBar(gc, b, Math.min(zero, p), barWidth, Math.abs(p - zero), color);
				}
				xs[j] = horiz ? p : s + slot / 2;
				ys[j] = horiz ? s + slot / 2 : p;
			}
			if ((type == 2 || type == 3) && count > 0)
			{
				xs[count] = xs[count - 1];
				ys[count] = zero;
				xs[count + 1] = xs[0];
				ys[count + 1] = zero;
				gc.setFill(color);
				gc.setPen(color);
				gc.polygon(new O.Polygon(xs, ys, count + 2));
			}
			else if (type == 1 || type == 8 || type == 9)
			{
				// The pen is twice getOnePixelX() wide, but never under 2.
				gc.setPen(1, Math.max(c.getOnePixelX() * 2, 2), color);
				// Types 8 and 9 get markers only, with no connecting line.
				if (type == 1)
					gc.polyLine(xs, ys, count);
				ChartMarker.RWMarkerImpl marker = series.m_marker.getRWMarker(i);
				for (int j = 0; j < count; j++)
					c.getGlobalMarkerPainter().paint(gc, marker.getStyle(), xs[j], ys[j], c.m_iX72 + c.m_iX36, color);
			}
		}
		// the axes
		gc.setPen(23);
		gc.polyLine(new int[] { m_inner.x, m_inner.x }, new int[] { m_inner.y, m_inner.bottom() }, 2);
		gc.polyLine(new int[] { m_inner.x, m_inner.right() }, new int[] { m_inner.bottom(), m_inner.bottom() }, 2);
		// their titles
		ChartTitle vt = horiz ? axes.m_xAxis.m_title : axes.m_yAxis.m_title;
		ChartTitle ht = horiz ? axes.m_yAxis.m_title : axes.m_xAxis.m_title;
		// t follows the order in which layout added the titles, so a horizontal title alone is at
		// index 0.
		int t = 0;
		if (vt.isVisible())
		{
			c.selectFontForPaint(gc, vt);
			gc.drawText(new BI.TextBuffer(vt.getText()), (O.Bounds) titles.getObject(t++), O.DeviceContext.getRotationValue((short) 90) | 5L);
		}
		if (ht.isVisible())
		{
			c.selectFontForPaint(gc, ht);
			gc.drawText(new BI.TextBuffer(ht.getText()), (O.Bounds) titles.getObject(t), 5L);
		}
	}

	/**
	 * A column or bar in the series colour, outlined darker.
	 */
	protected void paintBar(O.DeviceContext gc, int left, int top, int width, int height, int color)
	{
		gc.setFill(color);
		gc.setPen(23);
		gc.rectangle(left, top, left + width, top + height);
	}
}
