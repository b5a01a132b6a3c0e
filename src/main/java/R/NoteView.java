package R;

/**
 * The view of a note (type 32767): a framed box in the tip colour.
 */
public class NoteView extends ControlView
{
	public NoteView(SheetView view, M.ViewAdapter client)
	{
		super(view, client);
	}

	public void paint(O.DeviceContext dc, O.Rect bounds)
	{
		// The bounds are kept as the control's rectangle, as in the other control views.
		getRC().copy(bounds);
		dc.setPen(0);
		dc.setFill(72);
		dc.rectangle(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}
}
