package B;

/**
 * The plot of a pie (type 6), doughnut (7) or bar of pie (10): the first series, a segment for
 * each point in its colour, from the group's start angle clockwise from twelve o'clock.
 */
public class PiePlotView extends PlotView
{
	final BI.ObjectArray m_segments = new BI.ObjectArray(PieSegment.class);

	public PiePlotView(ChartPainter chart)
	{
		super(chart);
	}

	public boolean checkType(short type)
	{
		return type == 6 || type == 7 || type == 10;
	}

	/**
	 * A segment of the centred square pie for each point with a value above zero, its share of
	 * the sum of those values.
	 */
	protected void layout(O.DeviceContext gc)
	{
		// Cleared first so that an empty group leaves no stale segments.
		m_segments.clear();
		ChartGroup group = group();
		if (group.getSeriesCount() == 0)
			return;
		double[] values = group.getSeries(0).m_values;
		double total = 0;
		// Only values above zero count; zero and negative points get no segment. When none is
		// positive the total stays 0, but no segment is made, so nothing divides by it.
		for (double v : values)
			if (v > 0)
				total += v;
		O.Bounds bounds = new O.Bounds(x, y, width, height);
		ChartPainter.centerSquare(bounds);
		double sum = 0;
		for (int j = 0; j < values.length; j++)
		{
			if (values[j] <= 0)
				continue;
			PieSegment segment = new PieSegment();
			segment.m_bounds.setBounds(bounds);
			// Each edge is rounded from the running sum, so the extents meet with no gap and add
			// up to 360. Values 1 and 2 give edges 0, 120 and 360, so extents 120 and 240.
			int from = (int) Math.round(sum * 360 / total);
			sum += values[j];
			// The -90 moves the start from three o'clock to twelve.
			segment.m_startAngle = group.m_startAngle - 90 + from;
			segment.m_extent = (int) Math.round(sum * 360 / total) - from;
			segment.m_point = j;
			m_segments.add(segment);
		}
	}

	protected void paintPlot(O.DeviceContext gc)
	{
		gc.setPen(1);
		for (int i = 0; i < m_segments.getSize(); i++)
		{
			PieSegment segment = (PieSegment) m_segments.getObject(i);
			gc.setFill(ChartSeries.colorOf(segment.m_point));
			paintSegment(gc, segment);
		}
		// Only doughnuts (7) get a hole; every segment shares the same bounds, so the first one
		// serves.
		if (chart().getModel().getChartType() == 7 && m_segments.getSize() > 0)
		{
			// the hole of a doughnut, doughnutPercent of the pie's size
			O.Bounds b = ((PieSegment) m_segments.getObject(0)).m_bounds;
			// A width of 200 at 50 percent gives a hole of 100, centred on the pie.
			int d = b.width * group().m_doughnutPercent / 100;
			gc.setFill(1);
			gc.pieSlice(b.x + (b.width - d) / 2, b.y + (b.height - d) / 2, d, d, 0, 360);
		}
	}

	protected void paintSegment(O.DeviceContext gc, PieSegment segment)
	{
		ChartPainter.paintPieSlice(gc, segment);
	}
}
