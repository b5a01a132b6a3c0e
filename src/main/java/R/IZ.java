package R;

/**
 * A listener on a book, told of each change.
 */
public interface IZ {
	/**
	 * what changed (bits), with a hint, in sheets firstSheet..lastSheet, rows firstRow..lastRow
	 * and columns firstCol..lastCol.
	 */
	void modified(int what, int hint, int firstSheet, int firstRow, int firstCol, int lastSheet, int lastRow,
	              int lastCol);
}
