package R;

import BI.AS;
import BI.CC;
import BI.E_2;
import BI.GS;
import BI.T_2;
import BI.XJ;

import com.mirafen.CellException;

import java.util.ArrayList;

/**
 * A sheet of a book: its rows of cells.
 */
public class IK {
	public TI m_book;
	/** SUBTOTAL and the like count logicals and text as numbers */
	public boolean m_bLotusEvaluation;
	String m_name;
	int m_nSheet;
	HG[] m_rows = new HG[16];
	int m_nRow2 = -1;
	boolean m_bFiltering;
	int m_nDefColWidth = 2158;      // 8.43 characters in 1/256 of a character
	final ArrayList<V.CJ> m_pivotRanges = new ArrayList<V.CJ>();

	private static final AS EMPTY = new AS();
	private static final JE DEFAULT_ROW_INFO = new JE();

	IK(TI book, String name, int nSheet) {
		m_book = book;
		m_name = name;
		m_nSheet = nSheet;
	}

	public String getName() {
		return m_name;
	}

	public TI getBook() {
		return m_book;
	}

	public int getSheetNumber() {
		return m_nSheet;
	}

	public HG getRow(int row) {
		return row >= 0 && row < m_rows.length ? m_rows[row] : null;
	}

	/**
	 * The last row that the sheet holds, -1 when it has none.
	 */
	public int getRow2() {
		return m_nRow2;
	}

	public BC getCell(int row, int col) {
		HG r = getRow(row);
		return r != null ? r.getCell(col) : null;
	}

	/**
	 * Copies the cell's value to value; empty when there is no cell.
	 */
	public void getValue(int row, int col, AS value) {
		BC cell = getCell(row, col);
		value.copy(cell != null ? cell : EMPTY);
	}

	HG makeRow(int row) {
		if (row >= m_rows.length) {
			HG[] grown = new HG[Math.max(row + 1, m_rows.length * 2)];
			System.arraycopy(m_rows, 0, grown, 0, m_rows.length);
			m_rows = grown;
		}
		HG r = m_rows[row];
		if (r == null) {
			r = m_rows[row] = new HG();
			if (row > m_nRow2)
				m_nRow2 = row;
		}
		return r;
	}

	BC makeCell(int row, int col) {
		HG r = makeRow(row);
		BC cell = r.getCell(col);
		if (cell == null)
			r.setCell(col, cell = new BC(this, row, col, m_book.getDefaultFormat()));
		return cell;
	}

	/**
	 * Enters the text a user typed into a cell: '=' starts a formula; otherwise a number, TRUE or
	 * FALSE, an error such as #N/A, or else text ('abc keeps abc as text). An empty entry removes
	 * the cell. A formula that does not parse throws and leaves the cell as it was. The book is
	 * recalculated when it recalculates automatically. Bit 0x10 of the result is set when the
	 * entry is not text.
	 */
	public int enter(IZ listener, E_2 locale, int row, int col, T_2 entry) throws CellException {
		int status = 0;
		CC group = m_book.getGroup();
		if (entry == null || entry.length() == 0) {
			HG r = getRow(row);
			if (r != null)
				r.setCell(col, null);
		} else if (entry.charAt(0) == '=' && entry.length() > 1) {
			XJ s = group.getStringParser(entry.m_chars, 1, entry.m_nLength);
			short[] format = new short[1];
			QZ formula;
			try {
				formula = m_book.getCalcEngine().parse(s, m_book, this, row, col, 12288, format, locale);
			} finally {
				group.release(s);
			}
			BC cell = makeCell(row, col);
			cell.copy(EMPTY);
			cell.m_formula = formula;
			// a formula in a General cell shows its result in the format the formula suggests,
			// for example a date for DATE()
			if (format[0] >= 0 && cell.m_format.m_valueFormat == m_book.getValueFormat(0))
				cell.m_format = m_book.makeFormat(m_book.getValueFormat(format[0]));
			status = 0x10;
		} else {
			BC cell = makeCell(row, col);
			cell.m_formula = null;
			if (enterConstant(cell, group, locale, entry))
				status = 0x10;
			else {
				// a leading apostrophe only marks text
				int skip = entry.charAt(0) == '\'' ? 1 : 0;
				cell.makeEmptyText(entry.length()).append(entry.m_chars, skip, entry.length() - skip);
			}
		}
		if (m_book.isAutoRecalc())
			m_book.recalc();
		return status;
	}

	/**
	 * Reads a number, a logical or an error value into cell; false when the entry is text.
	 */
	private boolean enterConstant(BC cell, CC group, E_2 locale, T_2 entry) {
		if (entry.charAt(0) == '\'')
			return false;
		XJ s = group.getStringParser(entry);
		try {
			s.clipWhiteSpace();
			int start = s.m_nNext;
			// a sign may lead the number: -3.75, +2
			char sign = s.getCharFromOffset(0);
			if (sign == '-' || sign == '+')
				s.advance();
			if (s.clipDouble(locale.m_ctDecimalSeparator) && atEnd(s)) {
				cell.setValue(sign == '-' ? -s.m_nDouble : s.m_nDouble);
				return true;
			}
			s.m_nNext = start;
			String text = entry.toString().trim();
			if (text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("FALSE")) {
				cell.setValue(text.equalsIgnoreCase("TRUE"));
				return true;
			}
			return cell.getErrorToken(s) && atEnd(s);
		} finally {
			group.release(s);
		}
	}

	private static boolean atEnd(XJ s) {
		s.clipWhiteSpace();
		return s.atEnd();
	}

	/**
	 * Puts the text of a cell into text. For editing, a formula cell gives '=' and its formula
	 * and other cells their value in General format; otherwise the cell's value is shown through
	 * its value format. No cell gives no text.
	 */
	public void getCellText(int row, int col, boolean forEdit, T_2 text) {
		text.clear();
		BC cell = getCell(row, col);
		if (cell == null)
			return;
		CC group = m_book.getGroup();
		if (forEdit && cell.m_formula != null) {
			text.append('=');
			text.append(m_book.getCalcEngine().unparse(cell.m_formula, m_book, this, row, col,
				group.getBasicLocaleInfo()));
		} else {
			GS format = forEdit ? m_book.getValueFormat(0) : cell.m_format.m_valueFormat;
			format.format(group, cell, text);
		}
	}

	/**
	 * Copies the cells of srcArea of sheet src into dst of this sheet, of the same size: with flags
	 * bit 2 their values (a formula's as its result), with bit 4 their formats. An empty source cell
	 * copies as empty. The listener and the other arguments are not read.
	 */
	public void copyRange(KK dst, IK src, KK srcArea, IZ listener, short s, boolean b, short flags,
	                      boolean b2) {
		for (int r = 0; r < dst.getNrRows(); r++) {
			for (int c = 0; c <= dst.getCol2() - dst.getCol1(); c++) {
				BC from = src.getCell(srcArea.getRow1() + r, srcArea.getCol1() + c);
				BC to = makeCell(dst.getRow1() + r, dst.getCol1() + c);
				if ((flags & 2) != 0) {
					to.copy(from != null ? from : EMPTY);
					to.m_formula = null;
				}
				if ((flags & 4) != 0)
					to.m_format = from != null ? from.m_format : m_book.getDefaultFormat();
			}
		}
	}

	/**
	 * Clears the cells of rows row1..row2 and columns col1..col2: with flags bit 2 their values and
	 * formulas, with bit 4 their formats; cells cleared of both go. The other arguments are not read.
	 */
	public void clear(int row1, int col1, int row2, int col2, boolean b, short s, short flags,
	                  boolean b2) {
		for (int row = row1; row <= Math.min(row2, m_nRow2); row++) {
			for (int col = col1; col <= col2; col++) {
				BC cell = getCell(row, col);
				if (cell == null)
					continue;
				if ((flags & 6) == 6)
					m_rows[row].setCell(col, null);
				else if ((flags & 2) != 0) {
					cell.copy(EMPTY);
					cell.m_formula = null;
				} else if ((flags & 4) != 0)
					cell.m_format = m_book.getDefaultFormat();
			}
		}
	}

	public JE getRowInfo(int row) {
		HG r = getRow(row);
		return r != null ? r.m_info : DEFAULT_ROW_INFO;
	}

	public void setRowHidden(int row1, int row2, boolean hidden) {
		for (int row = row1; row <= row2; row++)
			makeRow(row).m_info.m_bHidden = hidden;
	}

	/**
	 * Whether a filter hides rows of the sheet.
	 */
	public boolean isFiltering() {
		return m_bFiltering;
	}

	/**
	 * The width of a column in 1/256 of a character.
	 */
	public int getColWidth(int col) {
		return m_nDefColWidth;
	}

	/**
	 * The pivot range whose area holds the top-left cell of area, or null.
	 */
	public V.CJ getPivotRange(KK area) {
		for (V.CJ range : m_pivotRanges)
			if (range.m_area.contains(area.getRow1(), area.getCol1()))
				return range;
		return null;
	}
}
