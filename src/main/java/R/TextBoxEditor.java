package R;

import CI.CellTextArea;

/**
 * Edits the text of a text box (ShapeText) of the sheet's drawing in place, in a text area over the box.
 * While it edits, it is the view's edit info, so the view knows a text box and not a cell is being
 * edited.
 */
class TextBoxEditor
extends EditInfo
{
	final SheetController controller;
	private ShapeText text;
	private CellTextArea textArea;

	TextBoxEditor(SheetController controller)
	{
		this.controller = controller;
	}

	/**
	 * Ends any other text box edit with commit first.
	 */
	void startEdit(ShapeText textBox, O.Rect bounds)
	{
		// Committing here means switching boxes never loses text typed in the old one.
		endEdit(true);
		SheetView view = controller.getSSView();
		text = textBox;
		textArea = new CellTextArea();
		textArea.setCheckedText(textBox.getText());
		textArea.addListener(controller);
		view.add(textArea.getNativeComponent(), true, 3);
		setEditorBounds(bounds);
		view.setEditInfo(this);
		textArea.requestFocus();
		view.invalidateSelection();
	}

	/**
	 * With commit the text box takes the edited text; without it keeps its own.
	 */
	void endEdit(boolean commit)
	{
		if (text == null)
			return;
		SheetView view = controller.getSSView();
		if (commit)
			text.setText(textArea.getText());
		textArea.removeListener(controller);
		view.remove(textArea.getNativeComponent(), true);
		// The edit info is cleared only if it is still this editor, so one set meanwhile by
		// another editor is kept.
		if (view.getEditInfo() == this)
			view.setEditInfo((EditInfo) null);
		// Clearing text makes a second endEdit do nothing.
		text = null;
		textArea = null;
		view.requestFocus();
		view.invalidateSelection();
	}

	public CellTextArea getMFTextArea()
	{
		return textArea;
	}

	public boolean isCellEdit()
	{
		return false;
	}

	boolean isEditing(ShapeText textBox)
	{
		// A null box never counts as being edited.
		return text != null && text == textBox;
	}

	boolean isEditing(CI.Widget widget)
	{
		return textArea != null && textArea == widget;
	}

	void setEditorBounds(O.Rect bounds)
	{
		// Bounds given while nothing is edited are ignored.
		if (textArea != null)
			textArea.setBounds(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
	}
}
