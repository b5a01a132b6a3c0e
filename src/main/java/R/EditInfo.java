package R;

/**
 * What the view edits in place: a cell (R.CellEdit) or a text box (R.TextBoxEditor).
 */
public abstract class EditInfo
{
	public abstract CI.D_2 getMFTextArea();

	public abstract boolean isCellEdit();
}
