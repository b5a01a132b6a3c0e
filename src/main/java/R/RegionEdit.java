package R;

/**
 * An undoable edit of the cells of the view's selected range.
 */
class RegionEdit
extends SnapshotEdit
{
	/**
	 * Adds nothing to SnapshotEdit beyond passing view and name on.
	 */
	RegionEdit(SheetView view, String name)
	{
		super(view, name);
	}
}
