/*
 * Draws a radar chart. layout shrinks the plot's bounds by the chart's 144 margins and centres a
 * square inside them. paintPlot draws spokes from the square's centre and then a closed outline
 * for each series. PlotView.paint runs layout before paintPlot, so the square is set before
 * anything is drawn.
 */
package B;

/**
 * The plot of a radar chart (type 5): a spoke for each category from the centre, and each
 * series as the polygon joining its values along the spokes.
 */
public class RadarPlotView extends AxesPlotView
{
	public RadarPlotView(ChartPainter chart)
	{
		super(chart);
	}

	public boolean checkType(short type)
	{
		return type == 5;
	}

	protected void layout(O.DeviceContext gc)
	{
		scale();
		m_inner.setBounds(this);
		m_inner.grow(-chart().m_iX144, -chart().m_iY144);
		ChartPainter.centerSquare(m_inner);
	}

	protected void paintPlot(O.DeviceContext gc)
	{
		ChartGroup group = group();
		// The number of spokes comes from the first series only; each outline is spaced by its own
		// series' count n.
		int points = group.getSeriesCount() > 0 ? group.getSeries(0).m_values.length : 0;
		int cx = m_inner.x + m_inner.width / 2, cy = m_inner.y + m_inner.height / 2, r = m_inner.width / 2;
		gc.setPen(22);
		// Spoke j lies at angle 2πj/points, measured clockwise from twelve o'clock. sin gives x,
		// and y subtracts cos because screen y grows downward. With 4 points the spokes go up,
		// right, down and left.
		for (int j = 0; j < points; j++)
			gc.polyLine(new int[] { cx, cx + (int) (r * Math.sin(2 * Math.PI * j / points)) },
					new int[] { cy, cy - (int) (r * Math.cos(2 * Math.PI * j / points)) }, 2);
		for (int i = 0; i < group.getSeriesCount(); i++)
		{
			ChartSeries series = group.getSeries(i);
			int n = series.m_values.length;
			if (n == 0)
				continue;
			int[] xs = new int[n + 1], ys = new int[n + 1];
			// The loop runs to j == n so that the last vertex repeats the first one (j % n) and
			// the outline closes.
			for (int j = 0; j <= n; j++)
			{
				// f is the value's share of the axis range. With m_min 0 and m_max 10, a value of
				// 5 sits halfway along its spoke.
				double f = (series.m_values[j % n] - m_min) / (m_max - m_min);
				xs[j] = cx + (int) (f * r * Math.sin(2 * Math.PI * j / n));
				ys[j] = cy - (int) (f * r * Math.cos(2 * Math.PI * j / n));
			}
			gc.setPen(1, 2, series.m_backDrop.getFill().getForegroundColor());
			gc.polyLine(xs, ys, n + 1);
		}
	}
}
