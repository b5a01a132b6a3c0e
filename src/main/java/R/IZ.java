package R;

/**
 * A listener on a book, told of each change.
 */
public interface IZ {
	/**
	 * what tells the kind of change (0x20: cell values) and hint how; the sheets, rows and
	 * columns give the cells that changed.
	 */
	void modified(int what, int hint, int firstSheet, int firstRow, int firstCol, int lastSheet,
	              int lastRow, int lastCol);
}
