package R;

/**
 * What a drop-down does by default when its list is shown, closed or chosen from: the list comes
 * from the view's factory (ViewPartFactory), and after a choice the button is coloured when showsSpecialColor() says so.
 */
public class DefaultComboBoxListener implements ComboBoxListener
{
	private final DropDown.View view;
	private DropDownList popup;

	public DefaultComboBoxListener(DropDown.View view)
	{
		this.view = view;
	}

	public DropDown.View getView()
	{
		return view;
	}

	/**
	 * The list being shown, null while none is.
	 */
	public DropDownList getPopup()
	{
		return popup;
	}

	/**
	 * Whether the button shows the special colour (an autofilter whose column filters rows).
	 */
	protected boolean showsSpecialColor()
	{
		return false;
	}

	public void onShow(int x, int y)
	{
		// A second onShow while a list is shown keeps the current list.
		if (popup == null)
			popup = ((ViewPartFactory) view.m_fcv.m_ssView.createPartFactory()).createComboBoxPopup(view);
	}

	public void onCancel()
	{
		if (popup != null)
		{
			// A count of 0 hides the list.
			popup.setSelection(0, 0);
			// Dropped, so the next onShow makes a new list.
			popup = null;
		}
	}

	/**
	 * The button is coloured once the choice has taken effect (a kind of listener acts on it after
	 * this), so later, on the adapter's queue.
	 */
	public void onSelection()
	{
		// The list has already closed itself after a choice, so it is only dropped here, not given
		// a count of 0.
		popup = null;
		view.m_bDown = false;
		view.invalidate();
		view.getAdapter().invokeLater(new Runnable()
		{
			public void run()
			{
				// showsSpecialColor is read only when the queued task runs, so it sees the state
				// after the choice.
				view.getComboBoxModel().setUseSpecialColor(showsSpecialColor());
				view.invalidate();
			}
		});
	}
}
