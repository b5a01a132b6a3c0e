package R;

/**
 * An undoable edit of the cells of the view's sheets.
 */
class CL
extends SnapshotEdit
{
	CL(SheetView view, String name)
	{
		super(view, name);
	}
}
