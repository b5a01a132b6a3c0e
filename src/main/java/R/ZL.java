package R;

/**
 * An undoable edit of the cells of the view's selected range.
 */
class ZL
extends SnapshotEdit
{
	ZL(PG view, String name)
	{
		super(view, name);
	}
}
