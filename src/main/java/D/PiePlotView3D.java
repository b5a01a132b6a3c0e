package D;

/**
 * The plot of a 3-D pie: each segment stands on a rim, a tenth of the pie's height deep.
 */
public class PiePlotView3D extends B.PiePlotView
{
	public PiePlotView3D(B.ChartPainter chart)
	{
		super(chart);
	}

	protected void paintSegment(O.DeviceContext gc, B.PieSegment segment)
	{
		O.Bounds b = segment.getBounds();
		// A tenth of the height, at least 2: a height of 200 gives 20.
		int depth = Math.max(b.height / 10, 2);
		// Copies are painted from the deepest offset up to 1, each moved down and back again, and
		// the face at 0 last, so it lies on top.
		for (int i = depth; i > 0; i--)
		{
			b.translate(0, i);
			super.paintSegment(gc, segment);
			b.translate(0, -i);
		}
		super.paintSegment(gc, segment);
	}
}
