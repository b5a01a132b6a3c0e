package R;

import BI.TextBuffer;

/**
 * A listener on a book, told of each change.
 */
public interface BookListener {
	/**
	 * what changed (bits), with a hint, in sheets firstSheet..lastSheet, rows firstRow..lastRow
	 * and columns firstCol..lastCol.
	 */
	void modified(int what, int hint, int firstSheet, int firstRow, int firstCol, int lastSheet, int lastRow,
	              int lastCol);

	/**
	 * An entry in (row, col) of sheet breaks the cell's rule, whose error style (DataValidation.eStop,
	 * eWarning, eInfo), message and caption are given; DataValidation.eStop refuses the entry.
	 */
	short validationFailed(Sheet sheet, int row, int col, short style, TextBuffer msg, TextBuffer caption);
}
