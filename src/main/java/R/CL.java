package R;

/**
 * An undoable edit of the cells of the view's sheets.
 */
class CL
extends WK
{
	CL(PG view, String name)
	{
		super(view, name);
	}
}
