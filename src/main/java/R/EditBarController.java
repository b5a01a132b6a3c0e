package R;

/**
 * The controller of the edit bar: joins the edit bar's text area to the sheet's controller,
 * which edits the cell through it, and gives it the focus on a click beside it.
 */
public class EditBarController extends M.ViewController
{
	private final EditBar editBar;

	public EditBarController(EditBar editBar)
	{
		super(editBar);
		this.editBar = editBar;
		if (editBar.Z() != null)
			editBar.controller.setEditTarget(editBar.Z());
	}

	@Override
	public boolean mouseDown(CI.Widget source, int x, int y)
	{
		if (editBar.Z() == null)
			return false;
		editBar.Z().requestFocus();
		return true;
	}
}
