package R;

import BI.CellValue;
import BI.Group;
import BI.LocaleInfo;
import BI.ValueFormat;
import BI.TextBuffer;
import BI.StringParser;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

import java.util.ArrayList;

/**
 * A sheet of a book: its rows of cells.
 */
public class Sheet {
	public Book m_book;
	/** SUBTOTAL and the like count logicals and text as numbers */
	public boolean m_bLotusEvaluation;
	String m_name;
	int m_nSheet;
	/**
	 * Indexed by row number and grown on demand by makeRow. m_nRow2 is the highest row made, and
	 * no row above it holds anything.
	 */
	SheetRow[] m_rows = new SheetRow[16];
	int m_nRow2 = -1;
	final ArrayList<V.PivotRange> m_pivotRanges = new ArrayList<V.PivotRange>();
	/** row heights in twips (12.75 points by default) */
	public RowColInfo m_rowInfo;
	/** column widths in 1/256 of a character (8.43 characters by default) */
	public RowColInfo m_colInfo;
	/** rows B..F wait for their heights to follow their content (B > F: none) */
	public int m_nAutoHeightFirst = 1048576;
	public int m_nAutoHeightLast = -1;
	/** the format of the column headings */
	public CellFormat m_colHeadingFormat;
	/** the column heading texts by column, null where a heading shows its letters */
	String[] m_colTexts = new String[0];
	/** 0 visible, 1 hidden, 2 hidden so that only a program shows it again */
	short m_nHiddenState;
	boolean m_bProtected;
	/** what a protected sheet still allows (bits of isAllowed) */
	int m_nAllowed;
	/** the anchors on ranges of the sheet: merged areas, filter headers */
	final ArrayList<RangeAnchor> m_anchors = new ArrayList<RangeAnchor>();
	/** the view information of the sheet for each book view information */
	final java.util.WeakHashMap<BookViewInfo, SheetViewInfo> m_viewInfos = new java.util.WeakHashMap<BookViewInfo, SheetViewInfo>();
	final ArrayList<CellRange> m_hyperlinkAreas = new ArrayList<CellRange>();
	final ArrayList<U.Hyperlink> m_hyperlinks = new ArrayList<U.Hyperlink>();
	final java.util.HashSet<Long> m_followed = new java.util.HashSet<Long>();
	final ArrayList<DataValidation> m_validations = new ArrayList<DataValidation>();
	com.mirafen.GRObject m_validationBox;
	T.DataFilter m_dataFilter;
	SheetDrawing m_drawing;
	DrawingClient m_drawingClient;
	/** the chart of a chart sheet, null on a worksheet */
	ChartObject m_chart;
	/** the cells marked for the next attention-only pass */
	Range m_attention;
	SheetViewInfo m_headlessViewInfo;

	private static final CellValue EMPTY = new CellValue();

	Sheet(Book book, String name, int nSheet) {
		m_book = book;
		m_name = name;
		m_nSheet = nSheet;
		m_colHeadingFormat = book.getDefaultFormat();
		// 255 twips is the default height of 12.75 points (255 / 20). Rows run from 0 to 1048575.
		m_rowInfo = new RowColInfo(255, 1048575, m_colHeadingFormat);
		// 2158 is the default width of 8.43 characters in 1/256 (8.43 * 256 = 2158). Columns run
		// from 0 to 16383.
		m_colInfo = new RowColInfo(2158, 16383, m_colHeadingFormat);
	}

	private static long key(int row, int col) {
		// The column takes the low 14 bits (0..16383) and the row the bits above. Row 1, column 2
		// gives 16386.
		return (long) row << 14 | col;
	}

	/**
	 * The sheet that the API object stands for; the sheet is its own API object.
	 */
	public static Sheet fromAPI(Sheet sheet) {
		return sheet;
	}

	/**
	 * The sheet whose drawing has client.
	 */
	public static Sheet fromDrawingClient(S.ShapeClient client) {
		return ((DrawingClient) client).m_sheet;
	}

	/**
	 * The colour index of the drop-down arrows of filtering columns.
	 */
	public static int getFilterColor() {
		return 12;
	}

	public void setName(String name) throws CellException {
		// A name has 1 to 31 characters and none of [ ] : * ? / \.
		if (name.length() == 0 || name.length() > 31 || name.matches(".*[\\[\\]:*?/\\\\].*"))
			throw new InvalidArgumentException(InvalidArgumentException.eBadSheetName);
		// Names are unique among the other sheets, ignoring case. The sheet itself is skipped, so
		// it may change only the case of its own name.
		for (int i = 0; i < m_book.getSheetCount(); i++)
			if (m_book.getSheet(i) != this && m_book.getSheet(i).getName().equalsIgnoreCase(name))
				throw new InvalidArgumentException(InvalidArgumentException.eBadSheetName);
		m_name = name;
		// Runs after m_name changes, so it sees the new name.
		m_book.getCalcEngine().checkSupBooks();
		m_book.notifyModified(0x20000, 0, m_nSheet, 0, 0, m_nSheet, 1048575, 16383);
	}

	public short getHiddenState() {
		return m_nHiddenState;
	}

	public boolean isProtected() {
		return m_bProtected;
	}

	/**
	 * Whether the sheet allows action (a bit): always when it is not protected.
	 */
	public boolean isAllowed(int action) {
		// On a protected sheet, an action of 0 is never allowed.
		return !m_bProtected || (m_nAllowed & action) != 0;
	}

	/**
	 * Throws when the sheet is protected and a cell of the range is locked; mask is what is about
	 * to change.
	 */
	public void checkLocked(int row1, int col1, int row2, int col2, short mask) throws ProtectionException, SheetOperationException {
		// Runs before the protection test, so a change that meets a pivot table throws even on an
		// unprotected sheet or with mask 0.
		checkPivotChange(new CellRange(row1, col1, row2, col2));
		if (!m_bProtected || mask == 0)
			return;
		// Every missing cell takes the default format. When that format is locked, a range with
		// fewer cells than its area holds a locked cell. A 2 x 3 range with 4 cells counts 6 > 4
		// and throws. The area is counted in longs because the whole sheet's 1048576 * 16384 cells
		// do not fit in an int.
		if (m_book.getDefaultFormat().isLocked() && (row2 - row1 + 1L) * (col2 - col1 + 1L) > countCells(row1, col1, row2, col2))
			throw new ProtectionException(ProtectionException.eLockedCells);
		// Rows above m_nRow2 hold no cells, so the scan ends there.
		for (int row = row1; row <= Math.min(row2, m_nRow2); row++)
			for (int col = col1; col <= col2; col++) {
				Cell cell = getCell(row, col);
				if (cell != null && cell.m_format.isLocked())
					throw new ProtectionException(ProtectionException.eLockedCells);
			}
	}

	private long countCells(int row1, int col1, int row2, int col2) {
		long n = 0;
		for (int row = row1; row <= Math.min(row2, m_nRow2); row++)
			for (int col = col1; col <= col2; col++)
				if (getCell(row, col) != null)
					n++;
		return n;
	}

	/**
	 * Whether the range holds no cell with a value.
	 */
	public boolean allCellsInRangeAreEmpty(CellRange range) {
		for (int row = range.getRow1(); row <= Math.min(range.getRow2(), m_nRow2); row++)
			for (int col = range.getCol1(); col <= range.getCol2(); col++) {
				Cell cell = getCell(row, col);
				if (cell != null && (!cell.isEmpty() || cell.m_formula != null))
					return false;
			}
		return true;
	}

	/**
	 * The last row that holds a cell, -1 when none does.
	 */
	public int getLastRow() {
		int row = m_nRow2;
		while (row >= 0 && (m_rows[row] == null || m_rows[row].getLastCol() < 0))
			row--;
		return row;
	}

	/**
	 * The last column that holds a cell, -1 when none does.
	 */
	public int getLastCol() {
		int col = -1;
		for (int row = 0; row <= m_nRow2; row++)
			if (m_rows[row] != null)
				col = Math.max(col, m_rows[row].getLastCol());
		return col;
	}

	/**
	 * Puts the range of the cells in use, from the first to the last row and column that hold
	 * cells, into range; A1 when the sheet has none.
	 */
	public void getActiveRange(CellRange range) {
		// col1 starts at 16384, one past the last column. Each row only scans the columns left of
		// the current col1, so col1 only goes down.
		int row1 = -1, col1 = 16384;
		for (int row = 0; row <= m_nRow2; row++) {
			SheetRow r = m_rows[row];
			if (r == null || r.getLastCol() < 0)
				continue;
			if (row1 < 0)
				row1 = row;
			for (int col = 0; col < Math.min(col1, r.getLastCol() + 1); col++)
				if (r.getCell(col) != null)
					col1 = col;
		}
		// A sheet without cells gives A1 (0,0,0,0), never -1.
		if (row1 < 0)
			range.set(0, 0, 0, 0);
		else
			range.set(row1, col1, getLastRow(), getLastCol());
	}

	public RangeRef getActiveRange() {
		CellRange range = new CellRange();
		getActiveRange(range);
		return new RangeRef(range);
	}

	/**
	 * Grows range over the cells next to it that are not empty, in every direction, as a list
	 * around a cell; rows above firstRow are not taken in.
	 */
	public void growRange(CellRange range, int firstRow) {
		boolean grown = true;
		// Repeats until no side grows, because a new row or column can bring new neighbours to the
		// other sides.
		while (grown) {
			grown = false;
			// The row above is checked one column wider on each side, so a cell touching the range
			// diagonally joins it. isEmptyRow clamps -1 and 16384 to the sheet.
			if (range.getRow1() > firstRow && !isEmptyRow(range.getRow1() - 1, range.getCol1() - 1, range.getCol2() + 1)) {
				range.setRow1(range.getRow1() - 1);
				grown = true;
			}
			if (range.getRow2() < 1048575 && !isEmptyRow(range.getRow2() + 1, range.getCol1() - 1, range.getCol2() + 1)) {
				range.setRow2(range.getRow2() + 1);
				grown = true;
			}
			if (range.getCol1() > 0 && !isEmptyCol(range.getCol1() - 1, range.getRow1(), range.getRow2())) {
				range.setCol1(range.getCol1() - 1);
				grown = true;
			}
			if (range.getCol2() < 16383 && !isEmptyCol(range.getCol2() + 1, range.getRow1(), range.getRow2())) {
				range.setCol2(range.getCol2() + 1);
				grown = true;
			}
		}
	}

	private boolean isEmptyRow(int row, int col1, int col2) {
		for (int col = Math.max(col1, 0); col <= Math.min(col2, 16383); col++)
			if (hasValue(row, col))
				return false;
		return true;
	}

	private boolean isEmptyCol(int col, int row1, int row2) {
		for (int row = row1; row <= Math.min(row2, m_nRow2); row++)
			if (hasValue(row, col))
				return false;
		return true;
	}

	private boolean hasValue(int row, int col) {
		Cell cell = getCell(row, col);
		// A formula cell counts as a value even when its result is empty.
		return cell != null && (!cell.isEmpty() || cell.m_formula != null);
	}

	/**
	 * The text the cell shows.
	 */
	public String getText(int row, int col) {
		TextBuffer text = new TextBuffer();
		getCellText(row, col, false, text);
		return text.toString();
	}

	/**
	 * The format of a cell; without a cell the format its row gives, else its column's. flags are
	 * not read.
	 */
	public CellFormat getTmpFormat(Cell cell, int row, int col, int flags) {
		if (cell != null)
			return cell.m_format;
		CellFormat format = m_rowInfo.getInfo(row).m_format;
		// Both row and column infos start with m_colHeadingFormat, so a row that still has it has
		// no format of its own and the column's format decides.
		return format != m_colHeadingFormat ? format : m_colInfo.getInfo(col).m_format;
	}

	public CellFormat getTmpFormat(int row, int col, int flags) {
		return getTmpFormat(getCell(row, col), row, col, flags);
	}

	/**
	 * Whether the cell is part of an array formula.
	 */
	public boolean isArrayFormula(int row, int col) {
		Cell cell = getCell(row, col);
		return cell != null && cell.m_arrayArea != null;
	}

	/**
	 * The merged area that holds the cell, null when it is not merged.
	 */
	public CellRange getMergedCell(int row, int col) {
		for (RangeAnchor anchor : m_anchors)
			if (anchor.m_nType == RangeAnchor.eMergedCell && anchor.m_range.contains(row, col))
				return anchor.m_range;
		return null;
	}

	/**
	 * The merged areas (RangeAnchor) that meet the range.
	 */
	public O.MZ.Iterator getMergedCellsIterator(int row1, int col1, int row2, int col2) {
		CellRange range = new CellRange(row1, col1, row2, col2);
		ArrayList<RangeAnchor> list = new ArrayList<RangeAnchor>();
		for (RangeAnchor anchor : m_anchors)
			if (anchor.m_nType == RangeAnchor.eMergedCell && new CellRange().intersect(range, anchor.m_range))
				list.add(anchor);
		return new O.MZ.Iterator(list);
	}

	public void insertAnchor(RangeAnchor anchor) {
		m_anchors.add(anchor);
	}

	public void deleteAnchor(RangeAnchor anchor) {
		m_anchors.remove(anchor);
	}

	/**
	 * The view information of the sheet in the book view information info, made on first use.
	 */
	public SheetViewInfo getViewInfo(BookViewInfo info) {
		// The map holds its keys weakly, so an entry can go once its BookViewInfo is no longer
		// used elsewhere. A later call then makes a new one.
		SheetViewInfo sheetInfo = m_viewInfos.get(info);
		if (sheetInfo == null)
			m_viewInfos.put(info, sheetInfo = new SheetViewInfo(this, info));
		return sheetInfo;
	}

	/**
	 * The sheet's API object: the sheet itself.
	 */
	public Sheet getSheetAPI() {
		return this;
	}

	public boolean getEnableProtection() {
		return m_bProtected;
	}

	/**
	 * The last column of the row that holds a cell, -1 when none does.
	 */
	public int getLastColForRow(int row) {
		SheetRow r = getRow(row);
		return r != null ? r.getLastCol() : -1;
	}

	public boolean isRCHidden(RowsOrColumns rc, int index) {
		return (rc == RowsOrColumns.ROWS ? m_rowInfo : m_colInfo).getInfo(index).m_bHidden;
	}

	/**
	 * Gives a column the width (1/256 of a character) set by hand.
	 */
	public void setColWidth(int col, int width) {
		m_colInfo.setSize(col, col, width, false, false);
		m_book.notifyModified(64, 8, m_nSheet, 0, col, m_nSheet, 1048575, 16383);
	}

	/**
	 * Gives a row the height (twips) set by hand; it no longer follows its content.
	 */
	public void setRowHeight(int row, int height) {
		m_rowInfo.setSize(row, row, height, false, false);
		m_book.notifyModified(32, 4, m_nSheet, row, 0, m_nSheet, 1048575, 16383);
	}

	/**
	 * Gives the cell the text as its value, a constant.
	 */
	public void setText(int row, int col, String text) {
		Cell cell = makeCell(row, col);
		cell.m_formula = null;
		cell.setValue(new TextBuffer(text));
		markAutoHeightRows(row, row);
		m_book.m_bNeedsRecalc = true;
	}

	/**
	 * Gives the cell the number value.
	 */
	public void setNumber(int row, int col, int value) throws CellException {
		Cell cell = makeCell(row, col);
		cell.m_formula = null;
		cell.setValue(value);
		m_book.m_bNeedsRecalc = true;
		if (m_book.isAutoRecalc())
			m_book.recalc();
	}

	/**
	 * The one text of the cells above row in column col, up to the first empty one, that begins
	 * with typed (in any case) and is longer; null when none or several do.
	 */
	public String getCompletion(int row, int col, String typed) {
		String found = null;
		// The scan goes up from the row above and stops at the first missing or empty cell, or at
		// row 0. An empty typed text gives null.
		for (int r = row - 1; r >= 0 && typed.length() > 0; r--) {
			Cell cell = getCell(r, col);
			if (cell == null || cell.isEmpty())
				break;
			// A formula or a non-text value counts as "", which matches nothing but does not end
			// the scan.
			String value = cell.isText() && cell.m_formula == null ? cell.m_text.toString() : "";
			if (value.length() > typed.length() && value.regionMatches(true, 0, typed, 0, typed.length())) {
				// Two different texts make the completion ambiguous. The same text in another case
				// does not, and the topmost match's case is kept.
				if (found != null && !found.equalsIgnoreCase(value))
					return null;
				found = value;
			}
		}
		return found;
	}

	/**
	 * Gives the cell the entry buffer's value, formula and text runs (Cell.setEntry).
	 */
	public void setEntry(int row, int col, CellEntry entry) {
		makeCell(row, col).setEntry(entry);
		m_book.m_bNeedsRecalc = true;
		m_book.notifyModified(0x20, 0, m_nSheet, row, col, m_nSheet, row, col);
	}

	/**
	 * Enters text as one array formula over row1..row2, col1..col2: every cell of the area gets the
	 * formula, read at the area's first cell with its operands as arrays, and knows the area.
	 */
	public void setArrayFormula(int row1, int col1, int row2, int col2, TextBuffer text) throws CellException {
		// enter parses the text as a single formula first. A bad formula throws there and leaves
		// the cell as it was. A text that does not start with '=' (or is "=" alone) makes no
		// formula and throws below.
		enter(null, m_book.getGroup().getBasicLocaleInfo(), row1, col1, text);
		Cell first = getCell(row1, col1);
		if (first.m_formula == null)
			throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
		// substring(1) drops the '='.
		ParsedFormula formula = m_book.getCalcEngine().parse(text.toString().substring(1), m_book, this, row1, col1, 12288 | 0x4000,
			null, m_book.getGroup().getBasicLocaleInfo());
		CellRange area = new CellRange(row1, col1, row2, col2);
		// Every cell of the area holds the same ParsedFormula and the same CellRange object.
		for (int row = row1; row <= row2; row++)
			for (int col = col1; col <= col2; col++) {
				Cell cell = makeCell(row, col);
				cell.m_formula = formula;
				cell.m_arrayArea = area;
			}
		m_book.m_bNeedsRecalc = true;
		if (m_book.isAutoRecalc())
			m_book.recalc();
	}

	/**
	 * The cells of the range as text: the cells of a row split by tabs, the rows ended by a line
	 * break; forEdit gives formulas as entered.
	 */
	public String getClipText(int row1, int col1, int row2, int col2, boolean forEdit) {
		return getClipText(row1, col1, row2, col2, forEdit, '\t', false);
	}

	// the same split by separator; with quote a text holding the separator, a quote or a line break
	// goes in quotes, its quotes doubled
	private String getClipText(int row1, int col1, int row2, int col2, boolean forEdit, char separator, boolean quote) {
		StringBuilder clip = new StringBuilder();
		TextBuffer text = new TextBuffer();
		for (int row = row1; row <= row2; row++) {
			for (int col = col1; col <= col2; col++) {
				if (col > col1)
					clip.append(separator);
				getCellText(row, col, forEdit, text);
				String s = text.toString();
				// With quoting, a"b goes out as "a""b".
				if (quote && (s.indexOf(separator) >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0))
					s = '"' + s.replace("\"", "\"\"") + '"';
				clip.append(s);
			}
			// Every row ends in CR LF, the last one too.
			clip.append("\r\n");
		}
		return clip.toString();
	}

	/**
	 * Moves cell as Ctrl and an arrow key do (dir 0 left, 1 right, 2 up, 3 down): from a cell with a
	 * value next to another to the last one of that block, else to the next cell with a value, else
	 * to the sheet's edge.
	 */
	public void getNextEdge(short dir, CellPosition cell) {
		// dir 0 and 1 move the column, 2 and 3 move the row.
		int dRow = dir == 2 ? -1 : dir == 3 ? 1 : 0;
		int dCol = dir == 0 ? -1 : dir == 1 ? 1 : 0;
		int row = cell.getRow(), col = cell.getCol();
		// The move stays inside a block only when the start cell and the next one both hold
		// values.
		boolean inBlock = hasValue(row, col) && inSheet(row + dRow, col + dCol) && hasValue(row + dRow, col + dCol);
		while (inSheet(row + dRow, col + dCol)) {
			row += dRow;
			col += dCol;
			// Inside a block, the move stops on the last cell before an empty one or the edge.
			// Otherwise it stops on the first cell with a value.
			if (inBlock ? !inSheet(row + dRow, col + dCol) || !hasValue(row + dRow, col + dCol) : hasValue(row, col))
				break;
			// Below m_nRow2 no value can follow, so a move down jumps to the last row instead of
			// walking up to 1048575 rows.
			if (!inBlock && dRow > 0 && row > m_nRow2) {
				row = 1048575;
				break;
			}
		}
		cell.set(row, col);
	}

	private static boolean inSheet(int row, int col) {
		return row >= 0 && row <= 1048575 && col >= 0 && col <= 16383;
	}

	/**
	 * The in-cell control that decorates the cell (a drop-down arrow), null for none.
	 */
	public CellDecoration getCellDecoration(int row, int col) {
		if (m_drawing == null)
			return null;
		BI.ObjectArray shapes = m_drawing.getPatriarchGroupShape().m_shapes;
		for (int i = 0; i < shapes.getSize(); i++)
			if (shapes.getObject(i) instanceof DropDown && ((DropDown) shapes.getObject(i)).hit(row, col))
				return (DropDown) shapes.getObject(i);
		return null;
	}

	/**
	 * The kind of the cell's value: 0 empty (or no cell), 1 number, 2 text, 3 logical, 4 error.
	 */
	public short getType(int row, int col) {
		Cell cell = getCell(row, col);
		if (cell == null || cell.isEmpty())
			return 0;
		// Number is tested first, then text and logical. Any other value counts as an error.
		return (short) (cell.isNumber() ? 1 : cell.isText() ? 2 : cell.isLogical() ? 3 : 4);
	}

	/**
	 * The number of the cell, 0 when it has none.
	 */
	public double getNumber(int row, int col) {
		Cell cell = getCell(row, col);
		return cell != null && !cell.isText() ? cell.m_nNumber : 0;
	}

	/**
	 * Writes the texts the cells show: separator between the cells of a row, CR LF after each row,
	 * in codePage (1200 UTF-16LE, 1201 UTF-16BE, else the platform's own). A text holding the
	 * separator, a quote or a line break goes in quotes, its quotes doubled.
	 */
	public void writeTabbedText(int row1, int col1, int row2, int col2, char separator, java.io.OutputStream out,
	                            Object unused, short codePage) throws java.io.IOException {
		// Any other code page uses the platform's default charset.
		java.nio.charset.Charset charset = codePage == 1200 ? java.nio.charset.StandardCharsets.UTF_16LE
			: codePage == 1201 ? java.nio.charset.StandardCharsets.UTF_16BE : java.nio.charset.Charset.defaultCharset();
		out.write(getClipText(row1, col1, row2, col2, false, separator, true).getBytes(charset));
	}

	public String getColText(int col) {
		return col < m_colTexts.length ? m_colTexts[col] : null;
	}

	/**
	 * The hyperlinks whose areas meet the range, null when there are none.
	 */
	public U.HyperlinkList getHyperlinks(int row1, int col1, int row2, int col2) {
		U.HyperlinkList list = null;
		CellRange range = new CellRange();
		range.set(row1, col1, row2, col2);
		for (int i = 0; i < m_hyperlinkAreas.size(); i++)
			if (new CellRange().intersect(range, m_hyperlinkAreas.get(i))) {
				if (list == null)
					list = new U.HyperlinkList();
				list.add(m_hyperlinks.get(i));
			}
		return list;
	}

	/**
	 * Adds a hyperlink on the cells row1..row2, col1..col2: its link, type (as U.Hyperlink counts them)
	 * and tooltip.
	 */
	public void addHyperlink(int row1, int col1, int row2, int col2, String link, int type, String toolTip) {
		m_hyperlinkAreas.add(new CellRange(row1, col1, row2, col2));
		m_hyperlinks.add(new U.Hyperlink(link, type, toolTip));
	}

	/**
	 * Whether the cell's formula calls HYPERLINK (function 359).
	 */
	public boolean isFormulaHyperlink(int row, int col) {
		Cell cell = getCell(row, col);
		if (cell == null || cell.m_formula == null)
			return false;
		for (Z.FormulaToken tk = ((Z.CompiledFormula) cell.m_formula).m_firstToken; tk != null; tk = tk.m_next) {
			int base = tk.getBaseToken();
			if ((base == 33 || base == 34) && tk.m_funcNum == 359)
				return true;
		}
		return false;
	}

	/**
	 * The link of a HYPERLINK formula: the formula evaluated for its link.
	 */
	public String getHyperlinkText(int row, int col) {
		EvaluatedValue value = m_book.getCalcEngine().evaluate(getCell(row, col).m_formula, this, row, col, true);
		TextBuffer text = new TextBuffer();
		m_book.getValueFormat(0).format(m_book.getGroup(), value, text);
		return text.toString();
	}

	/**
	 * A HYPERLINK formula shows its link as its tooltip.
	 */
	public String getHyperlinkToolTipText(int row, int col) {
		return getHyperlinkText(row, col);
	}

	/**
	 * The type of a HYPERLINK formula's link as U.Hyperlink counts them: a place in the book (#Sheet1!A1),
	 * a web or mail address, or a file.
	 */
	public int getHyperlinkType(int row, int col) {
		String link = getHyperlinkText(row, col);
		if (link.startsWith("#"))
			return 0;
		return link.indexOf(':') > 1 && !link.startsWith("file:") ? 1 : 3;
	}

	public void markHyperlinkAsFollowed(int row, int col) {
		m_followed.add(key(row, col));
	}

	/**
	 * The validation of the cell: the last one added whose areas hold it, null for none.
	 */
	public DataValidation getValidation(int row, int col) {
		// Searched from the last one added, so a later validation wins where areas overlap.
		for (int i = m_validations.size() - 1; i >= 0; i--) {
			Region areas = m_validations.get(i).m_areas;
			for (int k = 0; k < areas.getAreaCount(); k++)
				if (areas.getArea(k).contains(row, col))
					return m_validations.get(i);
		}
		return null;
	}

	/**
	 * A list makes the sheet's validation box, the drop-down the view shows beside the active cell
	 * when it holds a list.
	 */
	public void addValidation(DataValidation validation) {
		m_validations.add(validation);
		// Only the first list validation makes the box. When the sheet refuses the shape,
		// m_validationBox stays null and the next list validation tries again.
		if (validation.getType() == DataValidation.eUser && m_validationBox == null) {
			try {
				DropDown box = (DropDown) getDrawingImpl().addFormControl((short) 20, new ShapeAnchor());
				((DropDown.Model) box.getModel()).setType(2);
				m_validationBox = new com.mirafen.GRObject(box);
			} catch (BI.AccessException e) {
				// a sheet that takes no new shapes shows no box
			}
		}
	}

	/**
	 * The drop-down box of the validation list shown on the sheet, null when none is shown.
	 */
	public com.mirafen.GRObject getValidationBox() {
		return m_validationBox;
	}

	public int getPivotRangeCount() {
		return m_pivotRanges.size();
	}

	public V.PivotRange getPivotRangeImpl(int i) {
		return m_pivotRanges.get(i);
	}

	/**
	 * Adds a pivot range to the sheet; reading its definition sets its area.
	 */
	public V.PivotRange makePivotRange() {
		V.PivotRange range = new V.PivotRange(new CellRange());
		m_pivotRanges.add(range);
		return range;
	}

	public boolean hasDataFilter() {
		return m_dataFilter != null;
	}

	/**
	 * The data filter of the sheet, made on first use.
	 */
	public T.DataFilter getDataFilter() {
		if (m_dataFilter == null)
			m_dataFilter = new T.DataFilter(this);
		return m_dataFilter;
	}

	/**
	 * The auto filter running on the sheet, null when there is none.
	 */
	public T.DataFilterAPI getAutoFilter() {
		return m_dataFilter != null && m_dataFilter.getAutoFilterCount() > 0 ? m_dataFilter.getAPI() : null;
	}

	/**
	 * Puts the range of the sheet's defined name into region; region stays empty when the name is
	 * not defined.
	 */
	private void getFilterRegion(String name, Region region) {
		region.clear();
		DefinedName dn = m_book.findDefinedName(name, this);
		if (dn == null || dn.getFormula() == null)
			return;
		EvaluatedValue value = m_book.getCalcEngine().evaluate(dn.getFormula(), this, 0, 0, false);
		value.getRegion(region);
	}

	public void getCriteriaRegion(Region region) {
		getFilterRegion(FILTER_NAMES[5], region);
	}

	public void getDatabaseRegion(Region region) {
		getFilterRegion(FILTER_NAMES[13], region);
	}

	public void getExtractRegion(Region region) {
		getFilterRegion(FILTER_NAMES[3], region);
	}

	/** the built-in names by their numbers (3 extract, 5 criteria, 13 database), as the filters
	 * define them on their sheet */
	private static final String[] FILTER_NAMES = { null, null, null, "Extract", null, "Criteria", null, null, null,
		null, null, null, null, "_FilterDatabase" };

	public void setDefinedNameForFilter(int nName, ParsedFormula formula) throws CellException {
		m_book.setDefinedName(this, null, 0, 0, FILTER_NAMES[nName], formula, null);
	}

	public void setDefinedNameForFilter(int nName, String text) throws CellException {
		m_book.setDefinedName(this, text, 0, 0, FILTER_NAMES[nName], null, m_book.getGroup().getBasicLocaleInfo());
	}

	public void getLock() {
		m_book.getLock();
	}

	public void releaseLock() {
		m_book.releaseLock();
	}

	/**
	 * Tells the book's listeners that everything on the sheet changed; layout asks them to lay out
	 * again, tabs to show the sheet tabs again.
	 */
	public void invalidateAll(boolean layout, boolean tabs) {
		m_book.notifyModified((layout ? 0x4000 : 0) | (tabs ? 0x20000 : 0) | 1, 0, m_nSheet, 0, 0, m_nSheet, 1048575,
			16383);
	}

	/**
	 * Marks the cells of range for the next attention-only pass (set), or ends the marking.
	 */
	public void setAttentionFlag(Range range, boolean set) {
		m_attention = set ? range : null;
	}

	boolean needsAttention(int row, int col) {
		return m_attention != null && m_attention.contains(row, col);
	}

	/**
	 * Enters text into the cells from dst's top-left cell on: a line per row and the fields split at
	 * separator per column, as if typed; asText keeps every field as text, fitToRange drops what
	 * falls outside dst. A field that does not parse as a formula is kept as text.
	 */
	public void setClipText(String text, RangeRef dst, boolean asText, boolean fitToRange, char separator) {
		// split with -1 keeps empty fields and lines. A text ending in a line break leaves one
		// empty last line, which is dropped. "a\tb\r\n" gives one line of two fields.
		String[] lines = text.split("\r\n|\r|\n", -1);
		int n = lines.length;
		// A single empty line is kept, so "" enters an empty field and removes the top-left cell.
		if (n > 1 && lines[n - 1].length() == 0)
			n--;
		for (int i = 0; i < n; i++) {
			// The separator is quoted, so a regex character such as '|' splits literally.
			String[] fields = lines[i].split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
			for (int j = 0; j < fields.length; j++) {
				int row = dst.getRow1() + i, col = dst.getCol1() + j;
				// Fields beyond the last sheet row or column are dropped even without fitToRange.
				if (fitToRange && (row > dst.getRow2() || col > dst.getCol2()) || row > 1048575 || col > 16383)
					continue;
				LocaleInfo locale = m_book.getGroup().getBasicLocaleInfo();
				try {
					// An empty field gets no apostrophe, so it still removes its cell.
					enter(null, locale, row, col, new TextBuffer(asText && fields[j].length() > 0 ? "'" + fields[j] : fields[j]));
				} catch (CellException e) {
					// A field that throws, such as a formula that does not parse, is entered again
					// as text. When that also throws, the cell stays as it was.
					try {
						enter(null, locale, row, col, new TextBuffer("'" + fields[j]));
					} catch (CellException cannot) {
					}
				}
			}
		}
	}

	/**
	 * Locks the row (rows) or column (cols) sizes from row or col on while they are measured: the
	 * book's lock is held until unlockSizes with the same arguments.
	 */
	public void lockSizes(boolean rows, boolean cols, int row, int col) {
		m_book.getLock();
	}

	public void unlockSizes(boolean rows, boolean cols, int row, int col) {
		m_book.releaseLock();
	}

	/**
	 * Marks rows first..last for their heights to follow their content again.
	 */
	public void markAutoHeightRows(int first, int last) {
		// Starting from the empty state (first 1048576, last -1), the first mark sets both ends
		// exactly.
		m_nAutoHeightFirst = Math.min(m_nAutoHeightFirst, first);
		m_nAutoHeightLast = Math.max(m_nAutoHeightLast, last);
	}

	/**
	 * No row waits for its height any more.
	 */
	public void clearAutoHeightRows() {
		m_nAutoHeightFirst = 1048576;
		m_nAutoHeightLast = -1;
	}

	/**
	 * The height of a row in twips, 0 when it is hidden.
	 */
	public int getRowHeight(int row) {
		RowColRun info = m_rowInfo.getInfo(row);
		return info.m_bHidden ? 0 : info.m_nSize;
	}

	/**
	 * A column width in 1/256 of a character in twips (toTwips) or back; the character is the
	 * width of a digit of the default font, 7 pixels at 96 pixels per inch for 10 point Arial.
	 */
	public int convertColWidth(int width, boolean toTwips) {
		// With m_nHeight of 200 twips (10 points), digit is 200 * 105 / 200 = 105 twips, which is
		// 7 pixels at 15 twips a pixel. Width 2158 then gives 2158 * 105 / 256 = 885 twips.
		int digit = m_book.getDefaultFont().m_nHeight * 105 / 200;
		// Computed in long, because width * 256 or width * digit can pass the int range.
		return toTwips ? (int) ((long) width * digit / 256) : (int) ((long) width * 256 / digit);
	}

	public boolean hasDrawing() {
		return m_drawing != null;
	}

	/**
	 * The drawing of the sheet, made on first use.
	 */
	public SheetDrawing getDrawingImpl() {
		if (m_drawing == null)
			m_drawing = new SheetDrawing(getDrawingClient(), m_book.getDrawingGroupImpl());
		return m_drawing;
	}

	public SheetDrawing getDrawing() {
		return getDrawingImpl();
	}

	public S.ShapeClient getDrawingClient() {
		if (m_drawingClient == null)
			m_drawingClient = new DrawingClient(this);
		return m_drawingClient;
	}

	/**
	 * The object that follows the one with id in the drawing, null after the last.
	 */
	public com.mirafen.GRObject getNextGRObject(int id) {
		if (m_drawing == null)
			return null;
		BI.ObjectArray shapes = m_drawing.getPatriarchGroupShape().m_shapes;
		// Stops one short of the end, so the last shape gives null.
		for (int i = 0; i + 1 < shapes.getSize(); i++) {
			S.Shape shape = (S.Shape) shapes.getObject(i);
			if (shape != null && shape.m_cd != null && shape.m_cd.getID() == id) {
				S.Shape next = (S.Shape) shapes.getObject(i + 1);
				return next != null && next.m_cd != null ? next.m_cd.getGRObject() : null;
			}
		}
		return null;
	}

	public boolean isChartSheet() {
		return m_chart != null;
	}

	public ChartObject getChartSheetFcChartImpl() {
		return m_chart;
	}

	/**
	 * Makes the sheet a chart sheet: its cells go and its chart is made; a chart sheet keeps its
	 * chart, which takes its new size from the view.
	 */
	public void initChartSheet() {
		if (m_chart == null) {
			// A chart sheet drops its cells by taking a new empty row array. Only the first call
			// does so.
			m_rows = new SheetRow[16];
			m_nRow2 = -1;
			m_anchors.clear();
			m_chart = new ChartObject(this, getDrawingImpl().getPatriarchGroupShape());
		}
	}

	/**
	 * The view information of the sheet when no view shows it.
	 */
	public SheetViewInfo getHeadlessSheetViewInfo() {
		if (m_headlessViewInfo == null)
			m_headlessViewInfo = getViewInfo(m_book.getHeadlessBookViewInfo());
		return m_headlessViewInfo;
	}

	public void setHeadlessSheetViewInfo(SheetViewInfo info) {
		m_headlessViewInfo = info;
	}

	/**
	 * Rows row1..row2 are shown or hidden as they are, without the checks and events of a user's
	 * change.
	 */
	public void setRowHiddenDirect(int row1, int row2, boolean hidden) {
		m_rowInfo.setHidden(row1, row2, hidden);
	}

	/**
	 * Makes this sheet a copy of src: name, cells, merged areas, hyperlinks and rows and columns.
	 */
	void copyAll(Sheet src) {
		m_name = src.m_name;
		m_bLotusEvaluation = src.m_bLotusEvaluation;
		m_nHiddenState = src.m_nHiddenState;
		m_bProtected = src.m_bProtected;
		m_nAllowed = src.m_nAllowed;
		m_colHeadingFormat = src.m_colHeadingFormat;
		m_colTexts = src.m_colTexts.clone();
		m_rowInfo.copy(src.m_rowInfo);
		m_colInfo.copy(src.m_colInfo);
		// Sized for the source's rows, at least 16. m_nRow2 is reset so that makeRow raises it
		// again as rows are copied.
		m_rows = new SheetRow[Math.max(src.m_nRow2 + 1, 16)];
		m_nRow2 = -1;
		for (int row = 0; row <= src.m_nRow2; row++) {
			SheetRow from = src.m_rows[row];
			if (from == null)
				continue;
			SheetRow to = makeRow(row);
			// copyTo(this) makes each copied cell belong to this sheet.
			for (int col = 0; col <= from.getLastCol(); col++) {
				Cell cell = from.getCell(col);
				if (cell != null)
					to.setCell(col, cell.copyTo(this));
			}
		}
		// Only merged areas are replaced. Anchors of other types stay.
		for (int i = m_anchors.size() - 1; i >= 0; i--)
			if (m_anchors.get(i).m_nType == RangeAnchor.eMergedCell)
				m_anchors.remove(i);
		for (RangeAnchor a : src.m_anchors)
			if (a.m_nType == RangeAnchor.eMergedCell)
				m_anchors.add(new MergedArea(this, a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2()));
		m_hyperlinkAreas.clear();
		// The lists take the source's Hyperlink and DataValidation objects themselves, so both
		// sheets share them.
		m_hyperlinkAreas.addAll(src.m_hyperlinkAreas);
		m_hyperlinks.clear();
		m_hyperlinks.addAll(src.m_hyperlinks);
		m_followed.clear();
		m_followed.addAll(src.m_followed);
		m_validations.clear();
		m_validations.addAll(src.m_validations);
	}

	public String getName() {
		return m_name;
	}

	public Book getBook() {
		return m_book;
	}

	public int getSheetNumber() {
		return m_nSheet;
	}

	public SheetRow getRow(int row) {
		return row >= 0 && row < m_rows.length ? m_rows[row] : null;
	}

	/**
	 * The last row that the sheet holds, -1 when it has none.
	 */
	public int getRow2() {
		return m_nRow2;
	}

	public Cell getCell(int row, int col) {
		SheetRow r = getRow(row);
		return r != null ? r.getCell(col) : null;
	}

	/**
	 * Copies the cell's value to value; empty when there is no cell.
	 */
	public void getValue(int row, int col, CellValue value) {
		Cell cell = getCell(row, col);
		value.copy(cell != null ? cell : EMPTY);
	}

	SheetRow makeRow(int row) {
		if (row >= m_rows.length) {
			// Grows to at least row + 1, else doubles. With 16 rows, row 20 gives 32 and row 40
			// gives 41.
			SheetRow[] grown = new SheetRow[Math.max(row + 1, m_rows.length * 2)];
			System.arraycopy(m_rows, 0, grown, 0, m_rows.length);
			m_rows = grown;
		}
		SheetRow r = m_rows[row];
		if (r == null) {
			r = m_rows[row] = new SheetRow();
			r.m_nRow = row;
			if (row > m_nRow2)
				m_nRow2 = row;
		}
		return r;
	}

	Cell makeCell(int row, int col) {
		SheetRow r = makeRow(row);
		Cell cell = r.getCell(col);
		if (cell == null)
			r.setCell(col, cell = new Cell(this, row, col, m_book.getDefaultFormat()));
		return cell;
	}

	/**
	 * Enters the text a user typed into a cell: '=' starts a formula; otherwise a number, TRUE or
	 * FALSE, a date or time, an error such as #N/A, or else text ('abc keeps abc as text). An empty
	 * entry removes the cell. A formula that does not parse throws and leaves the cell as it was.
	 * The book is recalculated when it recalculates automatically. Bit 0x10 of the result is set
	 * when the entry is not text.
	 */
	public int enter(BookListener listener, LocaleInfo locale, int row, int col, TextBuffer entry) throws CellException {
		int status = 0;
		// an entry that breaks the cell's rule is kept only when the listener lets it pass
		DataValidation validation = listener != null && entry != null && entry.length() > 0 ? getValidation(row, col) : null;
		// The rule is checked only with a listener and a non-empty entry. eStop returns 0 and
		// leaves the cell untouched.
		if (validation != null && !validation.isValid(row, col, entry.toString()) && listener.validationFailed(this, row, col,
				(short) validation.getErrorStyle(), text(validation.getErrorBoxText()), text(validation.getErrorBoxTitle())) == DataValidation.eStop)
			return status;
		Group group = m_book.getGroup();
		// A null or empty entry removes the cell, but the row stays.
		if (entry == null || entry.length() == 0) {
			SheetRow r = getRow(row);
			if (r != null)
				r.setCell(col, null);
		} else if (entry.charAt(0) == '=' && entry.length() > 1) {
			// "=" alone is too short for a formula and goes below, where it becomes the text "=".
			StringParser s = group.getStringParser(entry.m_chars, 1, entry.m_nLength);
			short[] format = new short[1];
			ParsedFormula formula;
			try {
				// Parsed before makeCell, so a formula that throws leaves no new cell. The finally
				// still returns the parser.
				formula = m_book.getCalcEngine().parse(s, m_book, this, row, col, 12288, format, locale);
			} finally {
				group.release(s);
			}
			Cell cell = makeCell(row, col);
			// The old value is cleared, so nothing of it remains beside the formula.
			cell.copy(EMPTY);
			cell.m_formula = formula;
			// a formula in a General cell shows its result in the format the formula suggests,
			// for example a date for DATE()
			if (format[0] >= 0 && cell.m_format.m_valueFormat == m_book.getValueFormat(0))
				cell.m_format = m_book.makeFormat(m_book.getValueFormat(format[0]));
			status = 0x10;
		} else {
			Cell cell = makeCell(row, col);
			cell.m_formula = null;
			if (enterConstant(cell, group, locale, entry))
				status = 0x10;
			else {
				// a leading apostrophe only marks text
				int skip = entry.charAt(0) == '\'' ? 1 : 0;
				cell.makeEmptyText(entry.length()).append(entry.m_chars, skip, entry.length() - skip);
			}
		}
		// the row's height may follow the new content
		markAutoHeightRows(row, row);
		m_book.m_bNeedsRecalc = true;
		m_book.notifyModified(0x20, 0, m_nSheet, row, col, m_nSheet, row, col);
		if (m_book.isAutoRecalc())
			m_book.recalc();
		return status;
	}

	private static TextBuffer text(String s) {
		return s != null ? new TextBuffer(s) : null;
	}

	/**
	 * Reads a number, a logical, a date or time or an error value into cell; false when the entry is
	 * text.
	 */
	private boolean enterConstant(Cell cell, Group group, LocaleInfo locale, TextBuffer entry) {
		// A leading apostrophe always makes text.
		if (entry.charAt(0) == '\'')
			return false;
		StringParser s = group.getStringParser(entry);
		try {
			s.clipWhiteSpace();
			int start = s.m_nNext;
			// a sign may lead the number: -3.75, +2
			char sign = s.getCharFromOffset(0);
			if (sign == '-' || sign == '+')
				s.advance();
			// atEnd skips trailing blanks, so "3.5 " is a number but "3.5x" is not.
			if (s.clipDouble(locale.m_ctDecimalSeparator) && atEnd(s)) {
				cell.setValue(sign == '-' ? -s.m_nDouble : s.m_nDouble);
				return true;
			}
			// Rewinds to before the sign, so the date and error reads see the whole entry.
			s.m_nNext = start;
			String text = entry.toString().trim();
			if (text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("FALSE")) {
				cell.setValue(text.equalsIgnoreCase("TRUE"));
				return true;
			}
			// a date or time is its serial number, shown in a date or time format in a General cell
			BI.SerialDate date = new BI.SerialDate();
			if (date.stringToDateTime(group, s, locale) && date.dateTimeToNumber()) {
				cell.setValue(date.m_nNumber);
				// Day 0 is a time alone, whose preferred format shows seconds only when there are
				// some. A date with a time part takes format 22, a whole date 14.
				int index = date.m_nDay == 0 ? locale.getPreferredTimeFormatIndex(date.m_nSecond != 0) : date.m_nNumber % 1 != 0 ? 22 : 14;
				if (cell.m_format.m_valueFormat == m_book.getValueFormat(0))
					cell.m_format = m_book.makeFormat(m_book.getValueFormat(index));
				return true;
			}
			// An error value must be the whole entry, apart from blanks.
			return cell.getErrorToken(s) && atEnd(s);
		} finally {
			group.release(s);
		}
	}

	private static boolean atEnd(StringParser s) {
		s.clipWhiteSpace();
		return s.atEnd();
	}

	/**
	 * Puts the text of a cell into text. For editing, a formula cell gives '=' and its formula (a
	 * cell of an array formula {=...}, read at the array's first cell), a date or time its date and
	 * time and other cells their value in General format; otherwise the cell's value is shown through its value format. No cell
	 * gives no text.
	 */
	public void getCellText(int row, int col, boolean forEdit, TextBuffer text) {
		text.clear();
		Cell cell = getCell(row, col);
		if (cell == null)
			return;
		Group group = m_book.getGroup();
		int type = cell.m_format.m_valueFormat.getType();
		if (forEdit && cell.m_formula != null) {
			CellRange area = cell.m_arrayArea;
			text.append(area != null ? "{=" : "=");
			// An array formula was parsed at its area's first cell, so it is unparsed there too.
			text.append(m_book.getCalcEngine().unparse(cell.m_formula, m_book, this, area != null ? area.getRow1() : row,
				area != null ? area.getCol1() : col, group.getBasicLocaleInfo()));
			if (area != null)
				text.append('}');
		} else if (forEdit && cell.isNumber() && (type == 3 || type == 4)) {
			// a date or time is edited as m/d/yyyy and h:mm:ss AM/PM, which the entry reads back
			TextBuffer time = new TextBuffer();
			// The time is given for a time format or a fraction, the date for a date format or a
			// number of 1 or more. 0.25 in a time format gives only the time, and 45000.5 in a
			// date format gives both.
			if (type == 4 || cell.m_nNumber % 1 != 0)
				m_book.getValueFormat(group.getBasicLocaleInfo().getPreferredTimeFormatIndex(true)).format(group, cell, time);
			if (type == 3 || cell.m_nNumber >= 1)
				m_book.getValueFormat(14).format(group, cell, text);
			if (text.length() > 0 && time.length() > 0)
				text.append(' ');
			text.append(time);
		} else {
			ValueFormat format = forEdit ? m_book.getValueFormat(0) : cell.m_format.m_valueFormat;
			format.format(group, cell, text);
		}
	}

	/**
	 * Copies the cells of srcArea of sheet src into dst of this sheet, of the same size: with flags
	 * bit 2 their values, with bit 1 also their formulas (relative references move with the copy,
	 * else a formula copies as its result), with bit 4 their formats and merged areas. An empty source
	 * cell copies as empty. A move (b) keeps the cells its formulas refer to, on their sheet, and the
	 * book's references to the moved cells follow them. The listener and the other arguments are not
	 * read.
	 */
	public void copyRange(CellRange dst, Sheet src, CellRange srcArea, BookListener listener, short s, boolean b, short flags,
	                      boolean b2) {
		// References move before the cells are copied. moveReferences reads the formulas of every
		// sheet, the source's too.
		if (b)
			moveReferences(src, srcArea, dst);
		for (int i = 0; i < dst.getNrRows(); i++) {
			// a target below or right of its source starts at the far end: a cell is read before it is written
			int r = dst.getRow1() > srcArea.getRow1() ? dst.getNrRows() - 1 - i : i;
			for (int j = 0; j < dst.getNrCols(); j++) {
				// Copying columns 1..3 to 2..4 from the left would write column 2 before reading
				// it.
				int c = dst.getCol1() > srcArea.getCol1() ? dst.getNrCols() - 1 - j : j;
				Cell from = src.getCell(srcArea.getRow1() + r, srcArea.getCol1() + c);
				Cell to = makeCell(dst.getRow1() + r, dst.getCol1() + c);
				if ((flags & 2) != 0) {
					to.copy(from != null ? from : EMPTY);
					// Without bit 1 the formula goes, and the copied value stays as its last
					// result.
					to.m_formula = (flags & 1) != 0 && from != null ? from.m_formula : null;
					if (b && to.m_formula != null)
						try {
							LocaleInfo locale = m_book.getGroup().getBasicLocaleInfo();
							// On a move, the formula's text at its source cell is read again at
							// its target cell. When that throws, the copied formula stays.
							to.m_formula = m_book.getCalcEngine().parse(m_book.getCalcEngine().unparse(from.m_formula, m_book, src, srcArea.getRow1() + r,
								srcArea.getCol1() + c, locale).toString(), m_book, this, dst.getRow1() + r, dst.getCol1() + c, 12288, null, locale);
							if (src != this)
								m_book.getCalcEngine().keepSheet(to.m_formula, src, m_book);
						} catch (CellException e) {
						}
				}
				if ((flags & 4) != 0)
					to.m_format = from != null ? from.m_format : m_book.getDefaultFormat();
			}
		}
		// the merged areas inside srcArea go with the formats (MergedArea.copiesWithCells), replacing those of dst
		ArrayList<RangeAnchor> merged = new ArrayList<RangeAnchor>();
		// Collected before any removal below, because src may be this sheet, and removal would
		// lose the areas to copy.
		for (RangeAnchor anchor : src.m_anchors)
			if (anchor.m_nType == RangeAnchor.eMergedCell && srcArea.contains(anchor) && anchor.copiesWithCells(flags))
				merged.add(anchor);
		// Areas are removed only when formats are copied (bit 4). A move within this sheet also
		// drops the areas of its source.
		for (int i = m_anchors.size() - 1; i >= 0 && (flags & 4) != 0; i--)
			if (m_anchors.get(i).m_nType == RangeAnchor.eMergedCell && (dst.contains(m_anchors.get(i)) || b && src == this && srcArea.contains(m_anchors.get(i))))
				m_anchors.remove(i);
		// Shifted by the copy's offset: an area at B2:C3 copied from A1 to D5 lands at E6:F7.
		for (RangeAnchor a : merged)
			mergeCellsDirect(a.getRow1() + dst.getRow1() - srcArea.getRow1(), a.getCol1() + dst.getCol1() - srcArea.getCol1(),
					a.getRow2() + dst.getRow1() - srcArea.getRow1(), a.getCol2() + dst.getCol1() - srcArea.getCol1(), false);
		// a cell copied without the whole of its area is no longer merged
		for (int row = dst.getRow1(); row <= dst.getRow2() && (flags & 4) != 0; row++)
			for (int col = dst.getCol1(); col <= dst.getCol2(); col++)
				if (getCell(row, col).m_format.m_bMergeCells && getMergedCell(row, col) == null) {
					// Every dst cell exists here because makeCell made it above. The shared format
					// is copied and not changed.
					CellFormat format = new CellFormat(getCell(row, col).m_format);
					format.m_bMergeCells = false;
					getCell(row, col).m_format = m_book.makeFormat(format);
				}
	}

	// The references of the book's formulas (cells, names, the objects of the drawings) that lie
	// wholly in srcArea of src go to the same cells at dst of this sheet.
	private void moveReferences(Sheet src, CellRange srcArea, CellRange dst) {
		CalcEngine engine = m_book.getCalcEngine();
		int rows = dst.getRow1() - srcArea.getRow1(), cols = dst.getCol1() - srcArea.getCol1();
		for (Sheet sheet : m_book.m_sheets) {
			CellWalker vi = new CellWalker(sheet, 0, 0, 1048575, 16383);
			for (boolean more = vi.getFirst(); more; more = vi.getNext()) {
				CellRange at = vi.m_cell.m_arrayArea;
				// An array cell's formula is moved at its area's first cell, where it was parsed.
				vi.m_cell.m_formula = engine.moveCells(vi.m_cell.m_formula, sheet, at != null ? at.getRow1() : vi.m_nRow,
					at != null ? at.getCol1() : vi.m_nCol, src, srcArea, this, rows, cols);
			}
			for (int i = 0; sheet.m_drawing != null && i < sheet.m_drawing.getShapeCount(); i++)
				for (int k = 0; sheet.m_drawing.getShapeImpl(i) instanceof R.FormControl && k < ((R.FormControl) sheet.m_drawing.getShapeImpl(i)).getFormulaCount(); k++) {
					FormulaSource formula = ((R.FormControl) sheet.m_drawing.getShapeImpl(i)).getFormulaContainer(k);
					formula.swapFormula(engine.moveCells(formula.getFormula(), formula.getSheet(), 0, 0, src, srcArea, this, rows, cols));
				}
		}
		// Defined names are moved with no sheet and at 0,0.
		for (int i = 0; i < m_book.m_names.getSize(); i++)
			m_book.m_names.getDefinedName(i).setFormula(engine.moveCells(m_book.m_names.getDefinedName(i).getFormula(), null, 0, 0, src, srcArea, this, rows, cols));
	}

	/**
	 * Clears the cells of rows row1..row2 and columns col1..col2: with flags bit 1 their formats
	 * (merged areas inside the range go with them), with bit 2 their constant values, with bit 4
	 * their formulas; cells cleared of all three go. The other arguments are not read.
	 */
	public void clear(int row1, int col1, int row2, int col2, boolean b, short s, short flags,
	                  boolean b2) {
		for (int row = row1; row <= Math.min(row2, m_nRow2); row++) {
			for (int col = col1; col <= col2; col++) {
				Cell cell = getCell(row, col);
				if (cell == null)
					continue;
				// With all three bits the cell itself goes.
				if ((flags & 7) == 7) {
					m_rows[row].setCell(col, null);
					continue;
				}
				// Bit 4 clears a formula cell (value and formula), bit 2 a constant one. The other
				// bit leaves the cell's value alone.
				if ((flags & (cell.m_formula == null ? 2 : 4)) != 0) {
					cell.copy(EMPTY);
					cell.m_formula = null;
				}
				if ((flags & 1) != 0)
					cell.m_format = m_book.getDefaultFormat();
			}
		}
		CellRange range = new CellRange(row1, col1, row2, col2);
		// A merged area goes only when the range covers it wholly and diesWithCells agrees.
		for (int i = m_anchors.size() - 1; i >= 0; i--)
			if (m_anchors.get(i).m_nType == RangeAnchor.eMergedCell && range.contains(m_anchors.get(i)) && m_anchors.get(i).diesWithCells(flags))
				m_anchors.remove(i);
	}

	/**
	 * Merges the cells of the range into one merged area (MergedArea), whose cells' formats say so (the
	 * view and autofit read m_bMergeCells); notify tells the area of its range.
	 */
	public void mergeCellsDirect(int row1, int col1, int row2, int col2, boolean notify) {
		new MergedArea(this, row1, col1, row2, col2).insertAnchor(this, notify);
		for (int row = row1; row <= row2; row++)
			for (int col = col1; col <= col2; col++) {
				// getTmpFormat gives a missing cell its row's or column's format, so the new cell
				// keeps it with the merge flag added.
				CellFormat format = new CellFormat(getTmpFormat(row, col, 1));
				format.m_bMergeCells = true;
				makeCell(row, col).m_format = m_book.makeFormat(format);
			}
	}

	/**
	 * Asks each merged area that the range covers only in part whether it may change; an area that
	 * refuses throws SheetOperationException.
	 */
	public void checkPartialChange(CellRange range) throws SheetOperationException {
		// Only areas that the range meets but does not hold wholly are asked.
		for (RangeAnchor anchor : m_anchors)
			if (anchor.m_nType == RangeAnchor.eMergedCell && new CellRange().intersect(range, anchor.m_range) && !range.contains(anchor))
				anchor.checkPartialChange(new AbstractRangeAnchor.Params());
		checkPivotChange(range);
	}

	/**
	 * A pivot table's cells change only through the table: a change that meets one throws SheetOperationException.
	 */
	void checkPivotChange(CellRange range) throws SheetOperationException {
		for (V.PivotRange pivot : m_pivotRanges)
			if (new CellRange().intersect(range, pivot.m_area))
				throw new SheetOperationException(SheetOperationException.ePivotTableChange);
	}

	public RowColRun getRowInfo(int row) {
		return m_rowInfo.getInfo(row);
	}

	public void setRowHidden(int row1, int row2, boolean hidden) {
		m_rowInfo.setHidden(row1, row2, hidden);
	}

	/**
	 * Whether a filter hides rows of the sheet.
	 */
	public boolean isFiltering() {
		return m_dataFilter != null && m_dataFilter.isHidingData();
	}

	/**
	 * The width of a column in 1/256 of a character, 0 when it is hidden.
	 */
	public int getColWidth(int col) {
		RowColRun info = m_colInfo.getInfo(col);
		return info.m_bHidden ? 0 : info.m_nSize;
	}

	/**
	 * The pivot range whose area holds the top-left cell of area, or null.
	 */
	public V.PivotRange getPivotRange(ConstCellRange area) {
		for (V.PivotRange range : m_pivotRanges)
			if (range.m_area.contains(area.getRow1(), area.getCol1()))
				return range;
		return null;
	}

	// read from a file (R.XlsxReader)
	PrintSetup m_printInfo = new PrintSetup();
	final ArrayList<Control> m_controls = new ArrayList<Control>();
	final ArrayList<ConditionalFormatRule[]> m_cfRules = new ArrayList<ConditionalFormatRule[]>();
	final ArrayList<CellRange[]> m_cfRanges = new ArrayList<CellRange[]>();
	String m_codeName;
	int m_nTabColor = -1;
	private RWSheetImpl m_rwSheet;

	public PrintSetup getPrintInfo() {
		return m_printInfo;
	}

	public ArrayList<Control> getControls() {
		return m_controls;
	}

	public RWSheetImpl getRWSheet() {
		if (m_rwSheet == null)
			m_rwSheet = new RWSheetImpl();
		return m_rwSheet;
	}

	/**
	 * The protection of the sheet as a file sets it: each locked action clears its bit of what the
	 * protected sheet allows (isAllowed).
	 */
	public class RWSheetImpl {
		short m_nPassword;

		private void lock(int action, boolean locked) {
			// A locked action clears its bit, and an unlocked one sets it.
			m_nAllowed = locked ? m_nAllowed & ~action : m_nAllowed | action;
		}

		public void setObjectsLocked(boolean b) { lock(1, b); }
		public void setScenariosLocked(boolean b) { lock(2, b); }
		public void setFormatCellsLocked(boolean b) { lock(4, b); }
		public void setFormatColumnsLocked(boolean b) { lock(8, b); }
		public void setFormatRowsLocked(boolean b) { lock(16, b); }
		public void setInsertColumnsLocked(boolean b) { lock(32, b); }
		public void setInsertRowsLocked(boolean b) { lock(64, b); }
		public void setInsertHyperlinksLocked(boolean b) { lock(128, b); }
		public void setDeleteColumnsLocked(boolean b) { lock(256, b); }
		public void setDeleteRowsLocked(boolean b) { lock(512, b); }
		public void setSelectLockedCellsLocked(boolean b) { lock(1024, b); }
		public void setSortLocked(boolean b) { lock(2048, b); }
		public void setAutoFilterLocked(boolean b) { lock(4096, b); }
		public void setPivotTablesLocked(boolean b) { lock(8192, b); }
		public void setSelectUnlockedCellsLocked(boolean b) { lock(16384, b); }

		public void setSheetLocked(boolean b) {
			m_bProtected = b;
		}

		public boolean isSheetLocked() {
			return m_bProtected;
		}

		public void setProtectionPassword(short password) {
			m_nPassword = password;
		}
	}

	public void setEnableProtection(boolean enable) {
		m_bProtected = enable;
	}

	/**
	 * Lifts the protection while a reader fills the sheet; the state to give resumeProtection.
	 */
	public int suspendProtection() {
		// 1 when the sheet was protected, else 0. resumeProtection restores exactly that.
		int state = m_bProtected ? 1 : 0;
		m_bProtected = false;
		return state;
	}

	public void resumeProtection(int state) {
		m_bProtected = state != 0;
	}

	/**
	 * Names the sheet as a file names it, without the checks of setName.
	 */
	public void setNameFromFile(String name, boolean useCount, boolean toUpper) {
		m_name = toUpper ? name.toUpperCase() : name;
	}

	public void setHiddenState(short state) {
		m_nHiddenState = state;
	}

	public void setCodeNameDirect(String name) {
		m_codeName = name;
	}

	public void setSheetTabColor(int color) {
		m_nTabColor = color;
	}

	public int getDefaultColWidth() {
		return m_colInfo.getDefaultSize();
	}

	public int getDefaultRowHeight() {
		return m_rowInfo.getDefaultSize();
	}

	/**
	 * The default column width (1/256 of a character) or row height (twips) of the rows and columns
	 * that keep the default.
	 */
	public void setDefaultColumnWidth(int width) {
		m_colInfo.setDefaultSize(width);
	}

	public void setDefaultRowHeight(int height) {
		m_rowInfo.setDefaultSize(height);
	}

	public void setDefRowHeightAuto(boolean auto) {
		m_rowInfo.m_bDefaultAuto = auto;
	}

	public SheetRow initRow(int row) {
		return makeRow(row);
	}

	/**
	 * A formula cell at row, col, not yet in the sheet.
	 */
	public Cell newCalcCell(int row, int col, boolean array, boolean formula, boolean volatil) {
		return new Cell(this, row, col, m_book.getDefaultFormat());
	}

	/**
	 * Sets the size, format and state of rows (or columns, I) as a file gives them.
	 */
	public void setRowInfo(int first, int last, boolean auto, boolean isDefault, int height, CellFormat format,
			int outline, boolean collapsed, boolean hidden) {
		m_rowInfo.setSize(first, last, height, isDefault, auto);
		m_rowInfo.setFormat(first, last, format);
		m_rowInfo.setHidden(first, last, hidden);
	}

	public void setColInfo(int first, int last, boolean isDefault, int width, CellFormat format, int outline, boolean collapsed,
			boolean hidden) {
		m_colInfo.setSize(first, last, width, isDefault, false);
		m_colInfo.setFormat(first, last, format);
		m_colInfo.setHidden(first, last, hidden);
	}

	public void addConditionalFormatsWithoutShrink(ConditionalFormatRule[] rules, CellRange[] ranges) {
		m_cfRules.add(rules);
		m_cfRanges.add(ranges);
	}

	/**
	 * The client of the sheet's drawing: it places shapes by cells, in pixels at 100% (15 twips a
	 * pixel), and tells the book of their changes.
	 */
	static class DrawingClient implements S.ShapeClient {
		final Sheet m_sheet;
		int m_nLastShapeId;

		DrawingClient(Sheet sheet) {
			m_sheet = sheet;
		}

		public Group getGroup() {
			return m_sheet.m_book.getGroup();
		}

		public O.Palette getPalette() {
			return m_sheet.m_book.getPalette();
		}

		public void initNewShape(S.Shape shape) {
			shape.m_cd = new ShapeClientData(shape);
			// Shape IDs start at 1 and rise by one for each shape this client makes.
			shape.m_cd.m_nID = ++m_nLastShapeId;
		}

		public void onAddShape(S.Shape shape) {
			modified();
		}

		public void onDeleteShape(S.Shape shape) {
			modified();
		}

		public void onPlacingShape(S.Shape shape) {
		}

		public void onPlacedShape(S.Shape shape) {
			modified();
		}

		public void modified() {
			m_sheet.m_book.notifyModified(1, 0, m_sheet.m_nSheet, 0, 0, m_sheet.m_nSheet, 1048575, 16383);
		}

		public DrawingUndoClient getUndoClient(S.DrawingEdit dg) {
			return m_sheet.m_book.getUndoClient(dg);
		}

		/**
		 * A protected sheet takes no new shapes unless it allows objects (bit 1).
		 */
		public void checkAllowNewShapes() throws BI.AccessException {
			if (!m_sheet.isAllowed(1))
				throw new BI.AccessException();
		}

		/**
		 * A locked shape of a protected sheet cannot be selected unless the sheet allows objects.
		 */
		public void checkAllowSelection(S.Shape shape, short navKey) throws BI.AccessException {
			if (!m_sheet.isAllowed(1) && shape.m_cd != null && shape.m_cd.m_bLocked)
				throw new BI.AccessException();
		}

		public S.ClientAnchor getClientAnchor(S.ClientAnchor anchor, Object shapeAnchor) {
			ShapeCellPosition pos = (ShapeCellPosition) shapeAnchor;
			ShapeAnchor rc = anchor != null ? (ShapeAnchor) anchor : new ShapeAnchor();
			rc.setCol1((int) pos.getLeft());
			// The column fraction is kept in 1/1024 of a column: left 2.5 gives column 2, offset
			// 512.
			rc.m_nColOffset1 = (short) Math.round((pos.getLeft() - (int) pos.getLeft()) * 1024);
			rc.setRow1((int) pos.getTop());
			// The row fraction is kept in 1/256 of a row: top 3.25 gives row 3, offset 64.
			rc.m_nRowOffset1 = (short) Math.round((pos.getTop() - (int) pos.getTop()) * 256);
			rc.setCol2((int) pos.getRight());
			rc.m_nColOffset2 = (short) Math.round((pos.getRight() - (int) pos.getRight()) * 1024);
			rc.setRow2((int) pos.getBottom());
			rc.m_nRowOffset2 = (short) Math.round((pos.getBottom() - (int) pos.getBottom()) * 256);
			return rc;
		}

		public Object getShapeAnchor(S.ClientAnchor anchor) {
			ShapeAnchor rc = (ShapeAnchor) anchor;
			return new ShapeCellPosition(rc.getCol1() + rc.m_nColOffset1 / 1024.0, rc.getRow1() + rc.m_nRowOffset1 / 256.0,
				rc.getCol2() + rc.m_nColOffset2 / 1024.0, rc.getRow2() + rc.m_nRowOffset2 / 256.0);
		}

		public void getRectPixels(S.ClientAnchor anchor, O.DrawingRect rect) {
			ShapeAnchor rc = (ShapeAnchor) anchor;
			rect.left = x(rc.getCol1(), rc.m_nColOffset1);
			rect.top = y(rc.getRow1(), rc.m_nRowOffset1);
			rect.right = x(rc.getCol2(), rc.m_nColOffset2);
			rect.bottom = y(rc.getRow2(), rc.m_nRowOffset2);
		}

		private int x(int col, int offset) {
			// The width before the column is clamped to Integer.MAX_VALUE / 8 before it becomes an
			// int. The offset takes its share of the column's own width in twips.
			long twips = m_sheet.convertColWidth((int) Math.min(m_sheet.m_colInfo.sumTo(col), Integer.MAX_VALUE / 8), true)
				+ (long) m_sheet.convertColWidth(m_sheet.getColWidth(col), true) * offset / 1024;
			// 15 twips make a pixel at 100%.
			return (int) (twips / 15);
		}

		private int y(int row, int offset) {
			// Row heights are already in twips, so only the offset's share of the row is added
			// before dividing by 15.
			return (int) ((m_sheet.m_rowInfo.sumTo(row) + (long) m_sheet.getRowHeight(row) * offset / 256) / 15);
		}

		public Object createShapeFormat(S.DrawingGroup dgg) {
			return new ShapeTextFormat(getPalette(), m_sheet);
		}
	}
}
