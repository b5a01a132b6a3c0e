package R;

/**
 * What the view edits in place: a cell (R.CellEdit) or a text box (R.TextBoxEditor).
 */
public abstract class EditInfo
{
	/**
	 * The text area the edit goes through.
	 */
	public abstract CI.CellTextArea getMFTextArea();

	/**
	 * True for a cell, false for a text box.
	 */
	public abstract boolean isCellEdit();
}
