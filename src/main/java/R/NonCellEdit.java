package R;

/**
 * An undoable edit of something other than cells, such as a sheet's name. bPhysical says the
 * change is to the book itself and not only to the view; both come back on undo, as the edit keeps
 * the book and the view state.
 */
class NonCellEdit
extends SnapshotEdit
{
	NonCellEdit(SheetView view, String name, boolean bPhysical)
	{
		super(view, name);
	}
}
