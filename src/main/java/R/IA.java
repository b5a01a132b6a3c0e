package R;

import BI.CopyContext;
import BI.TextBuffer;

/**
 * A1 reference text, range checks and copies of the fields of copyable objects.
 */
public class IA {
	/**
	 * Appends the column letters, for example 0 gives A and 27 gives AB.
	 */
	public static void formatCol(int col, TextBuffer out) {
		// bijective base 26: letters are written from the right
		char[] letters = new char[4];
		// n is the first slot written; column 16383 gives XFD, three of the four slots.
		int n = letters.length;
		// For col 27: 28 gives B ((28-1)%26 = 1), then (28-1)/26 = 1 gives A, so AB.
		for (col++; col > 0; col = (col - 1) / 26)
			letters[--n] = (char) ('A' + (col - 1) % 26);
		out.append(letters, n, letters.length - n);
	}

	/**
	 * Appends an A1 cell reference; absolute parts get a '$', so row 0, column 0 gives $A$1.
	 */
	public static void formatRCNr(int row, int col, boolean absRow, boolean absCol, TextBuffer out) {
		if (absCol)
			out.append('$');
		formatCol(col, out);
		if (absRow)
			out.append('$');
		// Rows are 0-based here and written 1-based; widening to long keeps Integer.MAX_VALUE + 1
		// from wrapping negative.
		out.append((long) row + 1);
	}

	/**
	 * Appends first..last as $A$1:$B$2, the sheet's name and '!' first when sheet is given; a
	 * single cell gives one reference unless asArea.
	 */
	public static void formatArea(Sheet sheet, int row1, int col1, int row2, int col2, boolean absRow1,
	                              boolean absCol1, boolean absRow2, boolean absCol2, boolean asArea, TextBuffer out) {
		String name = sheet.getName();
		boolean quote = false;
		// Any character other than a letter, digit or '_' quotes the name, and inner quotes are
		// doubled, so a'b becomes 'a''b'.
		for (int i = 0; i < name.length(); i++)
			quote |= !Character.isLetterOrDigit(name.charAt(i)) && name.charAt(i) != '_';
		if (quote)
			out.append('\'' + name.replace("'", "''") + '\'');
		else
			out.append(name);
		out.append('!');
		formatArea(row1, col1, row2, col2, absRow1, absCol1, absRow2, absCol2, asArea, out);
	}

	public static void formatArea(int row1, int col1, int row2, int col2, boolean absRow1, boolean absCol1,
	                              boolean absRow2, boolean absCol2, boolean asArea, TextBuffer out) {
		formatRCNr(row1, col1, absRow1, absCol1, out);
		// A single cell is written as A1 unless asArea forces A1:A1.
		if (asArea || row1 != row2 || col1 != col2) {
			out.append(':');
			formatRCNr(row2, col2, absRow2, absCol2, out);
		}
	}

	/**
	 * Throws when row or col lies outside the sheet.
	 */
	public static void checkRowAndCol(int row, int col) throws InvalidArgumentException {
		// Bounds are 0-based: 1048576 rows and 16384 columns.
		if (row < 0 || row > 1048575 || col < 0 || col > 16383)
			throw new InvalidArgumentException(InvalidArgumentException.eIllegalRange);
	}

	/**
	 * Throws when a corner lies outside the sheet or the second comes before the first.
	 */
	public static void checkRowsAndCols(int row1, int col1, int row2, int col2) throws InvalidArgumentException {
		checkRowAndCol(row1, col1);
		checkRowAndCol(row2, col2);
		// A reversed range is refused, not swapped.
		if (row1 > row2 || col1 > col2)
			throw new InvalidArgumentException(InvalidArgumentException.eIllegalRange);
	}

	/**
	 * The copy of a field's value for a copy pass: null stays null, a copyable object is cloned
	 * (once per pass when the pass keeps its copies), rectangles, arrays of them and text runs are
	 * copied, formulas are cloned for a pass of sheets; anything else is shared.
	 */
	public static Object clone(Object src, CopyContext info) {
		// Order matters: a formula in a CopyInfo pass is cloned with that info before the more
		// general checks below can take it.
		if (src instanceof ParsedFormula && info instanceof CopyInfo)
			return ((ParsedFormula) src).clone((CopyInfo) info);
		// Goes through getDstCopy, so one source maps to one copy per pass.
		if (src instanceof BI.TrackedObject)
			return ((BI.TrackedObject) src).getDstCopy(info);
		if (src instanceof BI.Copyable)
			return ((BI.Copyable) src).clone(info);
		if (src instanceof O.Bounds) {
			O.Bounds r = new O.Bounds();
			r.copy((O.Bounds) src);
			return r;
		}
		// Both the array and each element are copied, so no Bounds is shared; null elements stay
		// null.
		if (src instanceof O.Bounds[]) {
			O.Bounds[] a = ((O.Bounds[]) src).clone();
			for (int i = 0; i < a.length; i++)
				a[i] = (O.Bounds) clone(a[i], info);
			return a;
		}
		if (src instanceof O.TextRuns) {
			O.TextRuns runs = new O.TextRuns();
			runs.copy((O.TextRuns) src);
			return runs;
		}
		// Anything else, null included, is returned as it is and so shared by source and copy.
		return src;
	}

	/**
	 * A new copy of src even when the pass has one already; what is not copyable is itself.
	 */
	public static Object newInstance(Object src, CopyContext info) {
		return src instanceof BI.InstanceCopyable ? ((BI.InstanceCopyable) src).directClone(info) : src;
	}

	/**
	 * The copy that the pass made of src, made now if it has none; the source sheet of a sheet copy
	 * is its destination; what is not copied per pass is itself.
	 */
	public static Object getDstCopy(Object src, CopyContext info) {
		// Only the pass's own source sheet maps to its destination; any other sheet falls to the
		// general rule.
		if (src instanceof Sheet && info instanceof SheetCopyContext && src == ((SheetCopyContext) info).getSrcSheet())
			return ((SheetCopyContext) info).getDstSheet();
		return src instanceof BI.TrackedObject ? ((BI.TrackedObject) src).getDstCopy(info) : src;
	}

	/**
	 * Gives o the copy hint and returns the one it had; 0 for what keeps no hint.
	 */
	public static int setCopyHint(Object o, int hint) {
		return o instanceof BI.CopyHintHolder ? ((BI.CopyHintHolder) o).setCopyHint(hint) : 0;
	}
}
