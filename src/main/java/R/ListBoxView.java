package R;

/**
 * The view of a list box (type 11): its items in a framed list, the selected one highlighted.
 */
public class ListBoxView extends ControlView
{
	private int itemHeight;

	public ListBoxView(SheetView view, M.ViewAdapter client)
	{
		super(view, client);
	}

	public void paint(O.DeviceContext dc, O.Rect bounds)
	{
		// The bounds are kept as the control's rectangle for the hit test in down().
		getRC().copy(bounds);
		dc.setPen(0);
		dc.setFill(1);
		dc.rectangle(bounds.left, bounds.top, bounds.right, bounds.bottom);
		if (!(m_fc instanceof DropDown))
			return;
		DropDown.Model model = (DropDown.Model) ((DropDown) m_fc).getModel();
		dc.setFont(new O.TextFont(m_ssView.getBook().getGroup()));
		// The item height is kept for hit testing; until a paint has run it is 0, and hitControl
		// refuses presses.
		int h = itemHeight = dc.getTextHeight() + 2;
		int selected = model.getSelection();
		// Items are 1-based; only items that fit whole inside the bounds are drawn.
		for (int i = 1, y = bounds.top + 1; i <= model.getNumItems() && y + h <= bounds.bottom; i++, y += h)
		{
			if (i == selected)
			{
				dc.setPen(-1);
				dc.setFill(73);
				dc.fillRect(bounds.left + 1, y, bounds.getWidth() - 2, h);
			}
			dc.setTextColor(i == selected ? 74 : 0);
			dc.drawText(model.getItemText(i, true), new O.Bounds(bounds.left + 3, y + 1, bounds.getWidth() - 6, h - 2), 0L);
		}
	}

	/**
	 * A press on an item selects it, and the linked cell follows; the listeners hear of the click.
	 */
	public boolean hitControl(M.Mouser[] trackers)
	{
		if (!(m_fc instanceof DropDown) || itemHeight == 0)
			return false;
		trackers[0] = new M.Mouser(m_ssView.getDrawingView().getController(), (short) 0, false)
		{
			public boolean down()
			{
				DropDown.Model model = (DropDown.Model) ((DropDown) m_fc).getModel();
				// With itemHeight 16 and the press 20 pixels below the top, (20-1)/16+1 gives item
				// 2.
				int item = (getY() - getRC().top - 1) / itemHeight + 1;
				// A press below the last item selects nothing, but it still notifies and repaints.
				if (item <= model.getNumItems())
					model.setSelection(item, true);
				((S.ClientController) m_ssView.getController()).notifyObjClicked(m_fc.m_cd.getGRObject());
				O.Rect rc = getRC();
				m_ssView.invalidate(rc.left, rc.top, rc.right, rc.bottom);
				return true;
			}
		};
		return true;
	}
}
