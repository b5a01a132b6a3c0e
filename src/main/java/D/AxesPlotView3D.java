package D;

/**
 * The plot of a 3-D chart with axes: its columns and bars have a lit top and a shaded side,
 * the depth the chart's view gives.
 */
public class AxesPlotView3D extends B.AxesPlotView
{
	public AxesPlotView3D(B.ChartPainter chart)
	{
		super(chart);
	}

	protected void paintBar(O.DeviceContext gc, int left, int top, int width, int height, int color)
	{
		// Depth is a third of the width, at least 2: a width of 30 gives 10.
		int d = Math.max(width / 3, 2);
		gc.setFill(color);
		gc.setPen(23);
		// The top face leans up and right by the depth. Both faces are painted before the front,
		// so the front covers where they join.
		gc.polygon(new O.Polygon(new int[] { left, left + d, left + width + d, left + width },
				new int[] { top, top - d, top - d, top }, 4));
		gc.polygon(new O.Polygon(new int[] { left + width, left + width + d, left + width + d, left + width },
				new int[] { top, top - d, top + height - d, top + height }, 4));
		super.paintBar(gc, left, top, width, height, color);
	}
}
