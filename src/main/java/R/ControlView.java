package R;

import S.Shape;

/**
 * The view that paints one form control of a sheet (SheetView.ClientViewImpl.newShapeView makes it, a
 * kind per control type); it paints into the sheet view's host.
 */
public class ControlView extends S.ShapeView
{
	public final SheetView		m_ssView;
	public final M.ViewAdapter	m_adapter;
	public FormControl			m_fc;
	/**
	 * One Rect per view, overwritten at each paint. Callers of getRC see the latest bounds.
	 */
	private final O.Rect	m_rc = new O.Rect();

	public ControlView(SheetView view, M.ViewAdapter client)
	{
		m_ssView = view;
		m_adapter = client;
	}

	protected void setShape(Shape shape)
	{
		super.setShape(shape);
		// The shape must be a FormControl, or this cast throws ClassCastException.
		m_fc = (FormControl) shape;
	}

	/**
	 * The painter of the active pane, which places and scales the control.
	 */
	public PanePainter getPainter()
	{
		return m_ssView.getPainter(m_ssView.getSheetViewInfo().getActivePane(), 123);
	}

	/**
	 * The control's bounds in the host where it was last painted.
	 */
	public O.Rect getRC()
	{
		return m_rc;
	}

	public M.ViewAdapter getAdapter()
	{
		return m_adapter;
	}

	/**
	 * The adapter of the sheet view that shows the control.
	 */
	public M.ViewAdapter getClientAdapter()
	{
		return m_ssView.getAdapter();
	}

	/**
	 * A control without a view of its own kind is painted as its frame.
	 */
	public void paint(O.DeviceContext dc, O.Rect bounds)
	{
		// The bounds are copied into m_rc rather than kept, so the caller may reuse its Rect.
		m_rc.copy(bounds);
		dc.setPen(4);
		dc.setFill(1);
		dc.rectangle(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}
}
