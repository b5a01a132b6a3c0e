package R;

/**
 * The view of a chart (type 5) on a sheet: the chart's painter B.ChartPainter, placed in the control's
 * bounds and painted there; what the chart asks to repaint is repainted in the sheet view.
 */
public class ChartControlView extends ControlView
{
	private B.ChartView chartView;

	public ChartControlView(SheetView view, M.ViewAdapter client)
	{
		super(view, client);
	}

	public void paint(O.DeviceContext dc, O.Rect bounds)
	{
		// Bounds are copied first so that invalidate() below repaints the rectangle painted now.
		getRC().copy(bounds);
		ChartObject chart = (ChartObject) m_fc;
		// The chart view is built on the first paint, so hitControl does nothing before then.
		if (chartView == null)
		{
			chartView = new B.ChartView(chart, chart.getChart())
			{
				public M.ViewAdapter getAdapter()
				{
					return getClientAdapter();
				}

				public void invalidate()
				{
					O.Rect rc = getRC();
					m_ssView.invalidate(rc.left, rc.top, rc.right, rc.bottom);
				}

				public void invalidate(O.Bounds r)
				{
					m_ssView.invalidate(r.x, r.y, r.right(), r.bottom());
				}
			};
			chartView.setListener(((ViewPartFactory) m_ssView.createPartFactory()).getChartViewListener());
		}
		B.ChartPainter view = chartView.getPainter();
		// The painter is laid out again only when the bounds move or resize; otherwise it only
		// draws.
		if (view.x != bounds.left || view.y != bounds.top || view.width != bounds.getWidth() || view.height != bounds.getHeight())
		{
			view.setBounds(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
			view.invalidateAll();
		}
		view.draw(dc);
	}

	/**
	 * The mouse over the chart selects the element under it and the chart's listener hears of it;
	 * the chart has no tracker of its own, so the shape is selected and moved.
	 */
	public boolean hitControl(M.Mouser[] trackers)
	{
		// The returned false still lets the shape be selected; the hit test only informs the
		// listener.
		if (chartView != null)
			chartView.hitTest(getClientAdapter().getMouseX(), getClientAdapter().getMouseY());
		return false;
	}
}
