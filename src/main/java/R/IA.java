package R;

import BI.T_2;

/**
 * A1 reference text.
 */
public class IA {
	/**
	 * Appends the column letters, for example 0 gives A and 27 gives AB.
	 */
	public static void formatCol(int col, T_2 out) {
		// bijective base 26: letters are written from the right
		char[] letters = new char[4];
		int n = letters.length;
		for (col++; col > 0; col = (col - 1) / 26)
			letters[--n] = (char) ('A' + (col - 1) % 26);
		out.append(letters, n, letters.length - n);
	}

	/**
	 * Appends an A1 cell reference; absolute parts get a '$', so row 0, column 0 gives $A$1.
	 */
	public static void formatRCNr(int row, int col, boolean absRow, boolean absCol, T_2 out) {
		if (absCol)
			out.append('$');
		formatCol(col, out);
		if (absRow)
			out.append('$');
		out.append((long) row + 1);
	}
}
