package R;

/**
 * The view of a drop-down control (type 20): the drop-down's own view (DropDown.View), made on the
 * first paint and painted at the control's place.
 */
public class DropDownView extends ControlView
{
	private DropDown.View view;

	public DropDownView(SheetView view, M.ViewAdapter client)
	{
		super(view, client);
	}

	public void paint(O.DeviceContext dc, O.Rect bounds)
	{
		// The control's rectangle is stored on every paint, before the view is made or painted.
		getRC().copy(bounds);
		if (view == null)
			view = new DropDown.View(this);
		// The view paints at 0,0; the translation is undone afterwards so the caller's origin
		// stays unchanged.
		dc.translate(bounds.left, bounds.top);
		view.paint(dc, 0, 0, bounds.getWidth(), bounds.getHeight());
		dc.translate(-bounds.left, -bounds.top);
	}

	/**
	 * A press on the drop-down goes to its view's controller, which opens the list.
	 */
	public boolean hitControl(M.Mouser[] trackers)
	{
		// Before the first paint there is no view, so no press is taken.
		return view != null && ((DropDown.Controller) view.getController()).findMouser(trackers);
	}
}
