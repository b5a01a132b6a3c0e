package R;

/**
 * The edit bar over the sheet view: a box with the active cell's reference and the text area
 * that shows (and edits) the active cell's entry.
 */
public class EditBar extends M.ModelView
{
	final SheetController controller;
	private final II.EditBarTextArea textArea;
	private int height;
	private boolean layoutValid;

	public EditBar(SheetController controller)
	{
		super(controller.getBook(), new II.AwtAdapter());
		this.controller = controller;
		// The factory may give no text area; every later use checks for null.
		textArea = ((ViewPartFactory) controller.getSSView().createPartFactory()).createEditBarTextArea(this);
		if (textArea != null)
			getAdapter().add(textArea.getNativeComponent(), 0);
	}

	// the edit bar's text area
	CI.TextWidget getTextArea()
	{
		return textArea;
	}

	private int nameWidth()
	{
		// Four times the bar height, e.g. 96 pixels for a 24-pixel bar.
		return getEditBarHeight() * 4;
	}

	public int getEditBarHeight()
	{
		// 0 means not yet measured; the measured height is kept until resetHeight.
		if (height == 0)
		{
			SheetView view = controller.getSSView();
			O.DeviceContext dc = view.getDC();
			// Without a device context 24 is returned but not kept, so the next call measures
			// again.
			if (dc == null)
				return 24;
			dc.setFont(controller.getBook().getDefaultFont());
			// Text 16 pixels high gives a 24-pixel bar.
			height = dc.getTextHeight() + 8;
			view.release(dc);
		}
		return height;
	}

	// the font or the scale changed: the height is measured again
	void resetHeight()
	{
		height = 0;
		invalidateLayout();
	}

	public void invalidateLayout()
	{
		layoutValid = false;
		invalidate();
	}

	@Override
	public void onResize()
	{
		invalidateLayout();
	}

	// shows the active cell's reference and, while no edit runs, its entry
	public void update()
	{
		if (!layoutValid && textArea != null)
		{
			O.Bounds bounds = new O.Bounds();
			getAdapter().getBounds(bounds);
			// The text area sits 4 pixels right of the name box; a 500-pixel bar with a 96-pixel
			// box gives a width of 398, never below 0.
			textArea.setBounds(nameWidth() + 4, 2, Math.max(bounds.width - nameWidth() - 6, 0), getEditBarHeight() - 4);
			layoutValid = true;
		}
		if (textArea != null && controller.current == null)
		{
			String entry = "";
			try
			{
				// If the entry cannot be read, the text area is cleared.
				entry = controller.getSSView().getActiveCellRange().getEntry();
			}
			catch (com.mirafen.CellException e)
			{
			}
			// The text is set only when it differs from what is shown.
			if (!entry.equals(textArea.getText()))
				textArea.setCheckedText(entry);
		}
		invalidate();
	}

	@Override
	public void paint(O.DeviceContext dc, int x, int y, int width, int height)
	{
		O.Bounds bounds = new O.Bounds();
		getAdapter().getBounds(bounds);
		dc.setFill(66);
		dc.fillRect(0, 0, bounds.width, bounds.height);
		// The reference box runs from 2,2 to the name width and two pixels above the bar's bottom.
		O.Rect box = new O.Rect(2, 2, nameWidth(), getEditBarHeight() - 2);
		dc.rectangle(box.left, box.top, box.right, box.bottom, 67, 65);
		SheetView view = controller.getSSView();
		BI.TextBuffer ref = new BI.TextBuffer();
		IA.formatRCNr(view.getActiveRow(), view.getActiveCol(), false, false, ref);
		dc.setFont(controller.getBook().getDefaultFont());
		dc.setTextColor(64);
		dc.drawText(ref, box, 0x5L, null);
		super.paint(dc, x, y, width, height);
	}
}
