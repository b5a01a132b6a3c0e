package B;

/**
 * A view that shows a chart (on a sheet, or a chart sheet): it holds the chart's ChartPainter,
 * its selection, and a context to lay out with outside painting. The host repaints it.
 */
public abstract class ChartView
{
	// the context to lay out with when the chart is not being painted; null when there is none
	public O.DeviceContext layoutContext;
	private final ChartClient source;
	private final ChartSelection selection = new ChartSelection();
	private final ChartPainter chart;
	private ChartViewListener listener;

	public ChartView(ChartClient source, ChartModel model)
	{
		this.source = source;
		// One painter per view, made with this view and kept for its lifetime.
		chart = new ChartPainter(model, this);
	}

	public ChartPainter getPainter()
	{
		return chart;
	}

	public void setListener(ChartViewListener listener)
	{
		this.listener = listener;
	}

	/**
	 * The platform adapter of the host that shows the chart.
	 */
	public abstract M.ViewAdapter getAdapter();

	/**
	 * Repaints the whole chart.
	 */
	public abstract void invalidate();

	/**
	 * Repaints r of the chart.
	 */
	public abstract void invalidate(O.Bounds r);

	/**
	 * The pivot fields drawn over the chart changed.
	 */
	public void invalidateOverlays()
	{
		// The whole chart is repainted, not just the overlay area.
		invalidate();
	}

	/**
	 * Whether there is a context to lay out with.
	 */
	public boolean hasLayoutContext()
	{
		return layoutContext != null;
	}

	/**
	 * Done with the layout context.
	 */
	public void releaseLayoutContext()
	{
		layoutContext = null;
	}

	/**
	 * Carries out the requests of request: 4 repaint what the chart asked to repaint.
	 */
	public void handleRequests(int request)
	{
		// Only bit 4 is acted on; other bits are ignored.
		if ((request & 4) != 0)
			chart.invalidateRequested();
	}

	public BI.Group getGroup()
	{
		return source.getGroup();
	}

	public ChartSelection getSelectionInfo()
	{
		return selection;
	}

	public ChartClient getViewSource()
	{
		return source;
	}

	/**
	 * Selects the element of the chart at (x, y), the one painted last when several hold it, and
	 * tells the listener; returns it, or null outside the chart. A new selection is repainted.
	 */
	public ChartElementView hitTest(int x, int y)
	{
		// Kept so a change of selection can be told after the hit test.
		ChartElementView previous = selection.m_selected;
		selection.m_x = x;
		selection.m_y = y;
		// Cleared first so a miss leaves null. Each element that holds the point overwrites it, so
		// the last one painted wins.
		selection.m_selected = null;
		// A null context makes paint hit-test instead of drawing.
		chart.paint(null, selection);
		// Repaints only when a different element, by identity, is now selected.
		if (selection.m_selected != previous)
			invalidate();
		// The listener is told after every hit test, even when the selection did not change.
		if (listener != null)
			listener.selectionChanged(this, selection.m_selected);
		return selection.m_selected;
	}
}
