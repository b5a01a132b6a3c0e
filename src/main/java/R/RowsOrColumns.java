/*
 * Two distinct singleton tokens, compared by identity, that choose rows or columns.
 */
package R;

public final class RowsOrColumns
{
	public static final RowsOrColumns ROWS = new RowsOrColumns();
	public static final RowsOrColumns COLUMNS = new RowsOrColumns();
}
