package R;

import BI.StringParser;

/**
 * Reads an A1 reference (A1, $A$1, A1:B2, A:B, 1:2) and tells which parts of it are relative.
 */
public class A1RefReader {
	boolean m_bRow1Relative;
	boolean m_bCol1Relative;
	boolean m_bRow2Relative;
	boolean m_bCol2Relative;
	boolean m_bArea;
	/** rows (m_rows), columns (m_cols) and the next F4 form (m_nextForms: 1 A1, 2 $A$1, 3 A$1, 0 $A1) of the first and
	 * second part of the last reference read; m_bTwoParts: it had two parts */
	public final int[] m_rows = new int[2];
	public final int[] m_cols = new int[2];
	public final int[] m_nextForms = new int[2];
	public boolean m_bTwoParts;

	// result of the last readRow/readCol: the number and whether it had no '$'
	private int m_nValue;
	private boolean m_bRelative;

	public A1RefReader() {
	}

	public boolean isRow1Relative() {
		return m_bRow1Relative;
	}

	public boolean isCol1Relative() {
		return m_bCol1Relative;
	}

	public boolean isRow2Relative() {
		return m_bRow2Relative;
	}

	public boolean isCol2Relative() {
		return m_bCol2Relative;
	}

	public boolean isArea() {
		return m_bArea;
	}

	/**
	 * Reads a reference at the position of str into range and advances past it. With allowArea
	 * a second part after ':' makes an area. Text that only starts like a reference, such as
	 * A1B or AB, is no reference and str is left where it was.
	 */
	public boolean cvtArea(StringParser str, CellRange range, boolean allowArea) {
		int n;
		int row1, col1;
		boolean row1Rel, col1Rel;
		int end = 0;
		boolean area = false;
		int row2 = 0, col2 = 0;
		boolean row2Rel = false, col2Rel = false;

		// A reference that starts with letters is a cell or whole columns; one that starts with
		// digits can only be whole rows.
		if ((n = readCol(str, 0)) > 0) {
			col1 = m_nValue;
			col1Rel = m_bRelative;
			int m = readRow(str, n);
			// Letters with no row after them can only start whole columns, so AB alone is no
			// reference.
			if (m > n) {
				// a cell, possibly the first corner of an area
				row1 = m_nValue;
				row1Rel = m_bRelative;
				end = m;
				row2 = row1;
				col2 = col1;
				row2Rel = row1Rel;
				col2Rel = col1Rel;
				if (allowArea && str.getCharFromOffset(end) == ':') {
					int k = readCol(str, end + 1);
					int j;
					if (k > end + 1) {
						int col = m_nValue;
						boolean colRel = m_bRelative;
						// The second corner counts only when no name character follows it; A1:B2x
						// reads as the cell A1 and leaves ':B2x' unread.
						if ((j = readRow(str, k)) > k && !isNameChar(str.getCharFromOffset(j))) {
							col2 = col;
							col2Rel = colRel;
							row2 = m_nValue;
							row2Rel = m_bRelative;
							end = j;
							area = true;
						}
					}
				}
			} else {
				// whole columns: A:B
				if (!allowArea || str.getCharFromOffset(n) != ':' || (m = readCol(str, n + 1)) <= n + 1)
					return false;
				row1 = 0;
				// Whole columns span every row: rows 0..1048575 are rows 1..1048576, and neither
				// is relative.
				row2 = 1048575;
				row1Rel = row2Rel = false;
				col2 = m_nValue;
				col2Rel = m_bRelative;
				end = m;
				area = true;
			}
		} else if ((n = readRow(str, 0)) > 0) {
			// whole rows: 1:2
			int m;
			row1 = m_nValue;
			row1Rel = m_bRelative;
			// A lone number such as 12 is no reference.
			if (!allowArea || str.getCharFromOffset(n) != ':' || (m = readRow(str, n + 1)) <= n + 1)
				return false;
			row2 = m_nValue;
			row2Rel = m_bRelative;
			col1 = 0;
			// Column 16383 is XFD, the last one.
			col2 = 16383;
			col1Rel = col2Rel = false;
			end = m;
			area = true;
		} else
			return false;

		// the reference must not run on into a name
		if (isNameChar(str.getCharFromOffset(end)))
			return false;

		// corners are ordered so that row1 <= row2 and col1 <= col2
		if (row1 > row2) {
			// Each part's '$' moves with its number, so $B2:A$1 reads as A$1:$B2.
			int t = row1;
			row1 = row2;
			row2 = t;
			boolean b = row1Rel;
			row1Rel = row2Rel;
			row2Rel = b;
		}
		if (col1 > col2) {
			int t = col1;
			col1 = col2;
			col2 = t;
			boolean b = col1Rel;
			col1Rel = col2Rel;
			col2Rel = b;
		}
		range.set(row1, col1, row2, col2);
		m_bRow1Relative = row1Rel;
		m_bCol1Relative = col1Rel;
		m_bRow2Relative = row2Rel;
		m_bCol2Relative = col2Rel;
		m_bArea = area;
		m_rows[0] = row1;
		m_cols[0] = col1;
		m_nextForms[0] = form(row1Rel, col1Rel);
		m_rows[1] = row2;
		m_cols[1] = col2;
		m_nextForms[1] = form(row2Rel, col2Rel);
		m_bTwoParts = area;
		// str moves only on success; every failing return leaves it where it was.
		str.skip(end);
		return true;
	}

	/**
	 * Reads a reference as cvtArea(StringParser, CellRange, boolean) does, its parts into m_rows, m_cols, m_nextForms and m_bTwoParts.
	 */
	public boolean cvtArea(StringParser str, boolean allowArea) {
		return cvtArea(str, new CellRange(), allowArea);
	}

	/**
	 * The codes follow m_nextForms: A1 1, $A1 0, A$1 3, $A$1 2.
	 */
	private static int form(boolean rowRel, boolean colRel) {
		return rowRel ? (colRel ? 1 : 0) : (colRel ? 3 : 2);
	}

	/**
	 * Reads [$]letters at offset i, at most 3 letters up to XFD (column 16383). Returns the offset
	 * after them, or i when there is no column.
	 */
	private int readCol(StringParser str, int i) {
		int j = i;
		boolean rel = true;
		if (str.getCharFromOffset(j) == '$') {
			rel = false;
			j++;
		}
		int col = 0;
		int start = j;
		char c;
		while (((c = str.getCharFromOffset(j)) >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
			// A fourth letter means no column, so ABCD1 is no reference.
			if (j - start == 3)
				return i;
			col = col * 26 + (Character.toUpperCase(c) - 'A' + 1);
			j++;
		}
		// col counts from 1: XFD is 24*676 + 6*26 + 4 = 16384, the largest allowed.
		if (j == start || col > 16384)
			return i;
		// Stored from 0, so column A is 0.
		m_nValue = col - 1;
		m_bRelative = rel;
		return j;
	}

	/**
	 * Reads [$]digits at offset i, a row number 1..1048576. Returns the offset after them, or i
	 * when there is no row.
	 */
	private int readRow(StringParser str, int i) {
		int j = i;
		boolean rel = true;
		if (str.getCharFromOffset(j) == '$') {
			rel = false;
			j++;
		}
		long row = 0;
		int start = j;
		char c;
		while ((c = str.getCharFromOffset(j)) >= '0' && c <= '9') {
			row = row * 10 + (c - '0');
			// The check runs on every digit, so a long run of digits stops early instead of
			// overflowing.
			if (row > 1048576)
				return i;
			j++;
		}
		// Row 0, as in A0 or A00, is no row.
		if (j == start || row == 0)
			return i;
		// Stored from 0, so row 1 is 0.
		m_nValue = (int) row - 1;
		m_bRelative = rel;
		return j;
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '\\' || c == '?';
	}
}
