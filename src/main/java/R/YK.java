package R;

/**
 * An undoable edit of the whole book: global changes such as sheet moves, copies and new sheets.
 */
class YK
extends SnapshotEdit
{
	YK(Book book)
	{
		super(book);
	}

	YK(PG view, String name)
	{
		super(view, name);
	}
}
