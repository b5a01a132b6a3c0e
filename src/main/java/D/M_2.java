package D;

/**
 * The plot of a 3-D pie: each segment stands on a rim, a tenth of the pie's height deep.
 */
public class M_2 extends B.PiePlotView
{
	public M_2(B.ChartPainter chart)
	{
		super(chart);
	}

	protected void paintSegment(O.DeviceContext gc, B.PieSegment segment)
	{
		O.Bounds b = segment.getBounds();
		int depth = Math.max(b.height / 10, 2);
		for (int i = depth; i > 0; i--)
		{
			b.translate(0, i);
			super.paintSegment(gc, segment);
			b.translate(0, -i);
		}
		super.paintSegment(gc, segment);
	}
}
