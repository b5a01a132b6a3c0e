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
		// Without a text area no edit target is set, and clicks are not taken.
		if (editBar.getTextArea() != null)
			editBar.controller.setEditTarget(editBar.getTextArea());
	}

	@Override
	public boolean mouseDown(CI.Widget source, int x, int y)
	{
		if (editBar.getTextArea() == null)
			return false;
		editBar.getTextArea().requestFocus();
		return true;
	}
}
