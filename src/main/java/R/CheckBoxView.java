package R;

/**
 * The view of check boxes and option buttons (types 7, 8, 32765): the box, checked or not, and
 * the label beside it.
 */
public class CheckBoxView extends ControlView
{
	public CheckBoxView(SheetView view, M.ViewAdapter client)
	{
		super(view, client);
	}

	public void paint(O.DeviceContext dc, O.Rect bounds)
	{
		// The bounds are kept so that a click can repaint the area where the box was last drawn.
		getRC().copy(bounds);
		// The box is 13 pixels square, or the full height when bounds are lower, and is centred
		// vertically: a height of 21 gives size 13 and top at bounds.top + 4.
		int size = Math.min(13, bounds.getHeight());
		int left = bounds.left + 3;
		int top = bounds.top + (bounds.getHeight() - size) / 2;
		dc.setPen(0);
		dc.setFill(1);
		dc.rectangle(left, top, left + size, top + size);
		if (m_fc instanceof CheckBox && ((CheckBox) m_fc).isChecked())
		{
			// The check mark is a three-point line: from the middle of the left side, down to near
			// the bottom centre, then up to the top right.
			int[] x = { left + 3, left + size / 2 - 1, left + size - 3 };
			int[] y = { top + size / 2, top + size - 4, top + 3 };
			dc.setPen(1, 2, 0);
			dc.polyLine(x, y, 3);
		}
		if (m_fc instanceof CheckBox)
		{
			dc.setFont(new O.TextFont(m_ssView.getBook().getGroup()));
			dc.setTextColor(0);
			int h = dc.getTextHeight();
			dc.drawText(new BI.TextBuffer(((CheckBox) m_fc).getCheckBoxLabel()), new O.Bounds(left + size + 4,
				bounds.top + (bounds.getHeight() - h) / 2, bounds.right - left - size - 4, h), 0L);
		}
	}

	/**
	 * A click on a check box toggles it, and its linked cell follows; the listeners hear of the click.
	 */
	public boolean hitControl(M.Mouser[] trackers)
	{
		if (!(m_fc instanceof CheckBox))
			return false;
		trackers[0] = new M.Mouser(m_ssView.getDrawingView().getController(), (short) 12, false)
		{
			public boolean up()
			{
				// A drag that is not a click changes nothing, but still ends the tracking.
				if (!isClick())
					return true;
				// If setting the value throws, the click is still reported and the box is still
				// repainted.
				try
				{
					((CheckBox) m_fc).setCheckedValue(!((CheckBox) m_fc).isChecked());
				}
				catch (com.mirafen.CellException e)
				{
				}
				((S.ClientController) m_ssView.getController()).notifyObjClicked(m_fc.m_cd.getGRObject());
				O.Rect rc = getRC();
				m_ssView.invalidate(rc.left, rc.top, rc.right, rc.bottom);
				return true;
			}
		};
		return true;
	}
}
