package R;

/**
 * An undoable edit of the cells of the view's sheets.
 */
class SheetEdit
extends SnapshotEdit
{
	/**
	 * Adds nothing to SnapshotEdit; it passes on the view and the edit's name.
	 */
	SheetEdit(SheetView view, String name)
	{
		super(view, name);
	}
}
