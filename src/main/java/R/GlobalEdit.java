package R;

/**
 * An undoable edit of the whole book: global changes such as sheet moves, copies and new sheets.
 */
class GlobalEdit
extends SnapshotEdit
{
	/**
	 * Built from the book alone, with no view and no edit name.
	 */
	GlobalEdit(Book book)
	{
		super(book);
	}

	GlobalEdit(SheetView view, String name)
	{
		super(view, name);
	}
}
