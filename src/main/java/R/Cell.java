package R;

import BI.ValueFormat;

/**
 * A cell: its value (the CellValue part), its format and, for a formula cell, its formula.
 */
public class Cell extends BI.CellValue {
	public Sheet m_sheet;
	public int m_iRow;
	public int m_iCol;
	public CellFormat m_format;
	/** the compiled formula, null for a constant */
	public ParsedFormula m_formula;
	/** the fonts of parts of a text, null for one font */
	O.TextRuns m_textRuns;
	/** the area of the array formula the cell is part of, null for none */
	public CellRange m_arrayArea;

	Cell(Sheet sheet, int row, int col, CellFormat format) {
		m_sheet = sheet;
		m_iRow = row;
		m_iCol = col;
		m_format = format;
	}

	/**
	 * A cell of a reader, placed by SheetRow.putCell.
	 */
	Cell(Sheet sheet, CellFormat format) {
		// Row and column stay -1 until SheetRow.putCell places the cell.
		this(sheet, -1, -1, format);
	}

	public void setFormat(CellFormat format) {
		m_format = format;
	}

	/**
	 * Makes the cell a formula cell, part of the formula's array range if it has one.
	 */
	public void setFormula(Z.CompiledFormula formula) {
		m_formula = formula;
		// m_arrayArea always takes the new formula's range and replaces any earlier one.
		m_arrayArea = formula.m_arrayRange;
	}

	/**
	 * Gives the cell rich text: the text with the fonts of its runs.
	 */
	public void setMFCharBuffer(O.RichText text) {
		setValue(text);
		// The runs come from the same text that set the value, so the value and the runs agree.
		m_textRuns = text.getTextRuns();
	}

	public int getRow() {
		return m_iRow;
	}

	/**
	 * A copy of the cell for the same place of sheet: value, format, formula and text runs.
	 */
	Cell copyTo(Sheet sheet) {
		// The new cell shares this cell's formula, array area and format. Only the text runs get a
		// new object, so changing the runs of one cell leaves the other alone.
		Cell cell = new Cell(sheet, m_iRow, m_iCol, m_format);
		cell.copy(this);
		cell.m_formula = m_formula;
		cell.m_arrayArea = m_arrayArea;
		if (m_textRuns != null) {
			cell.m_textRuns = new O.TextRuns();
			cell.m_textRuns.copy(m_textRuns);
		}
		return cell;
	}

	/**
	 * Whether the cell is marked for the running attention-only pass of its sheet.
	 */
	public boolean needsAttention() {
		return m_sheet.needsAttention(m_iRow, m_iCol);
	}

	/**
	 * Takes the entry buffer's value, formula and text runs; its value format (when set) and word
	 * wrap go into the cell's format.
	 */
	public void setEntry(CellEntry entry) {
		copy(entry.getValue());
		m_formula = entry.getFormula();
		m_textRuns = entry.m_runs;
		// A new format is made only when something changes. An index of -1 means no value format
		// was set, and wrap is added only when the format lacks it. Wrap is only switched on here,
		// never off.
		if (entry.getValueFormatIndex() >= 0 || entry.isWordWrap() && !m_format.m_bWrap) {
			CellFormat format = new CellFormat(m_format);
			if (entry.getValueFormatIndex() >= 0)
				format.m_valueFormat = m_sheet.m_book.getValueFormat(entry.getValueFormatIndex());
			format.m_bWrap |= entry.isWordWrap();
			// The current format object is copied, not changed in place.
			m_format = m_sheet.m_book.makeFormat(format);
		}
	}

	public CellFormat getFormat() {
		return m_format;
	}

	public O.TextRuns getTextRuns() {
		return m_textRuns;
	}

	public void setTextRuns(O.TextRuns runs) {
		m_textRuns = runs;
	}

	/**
	 * Gives the cell its format with font instead of the format's font.
	 */
	public void setFont(O.TextFont font) {
		// As in setEntry, the current format object is left unchanged and makeFormat gets a
		// changed copy.
		CellFormat format = new CellFormat(m_format);
		format.m_font = font;
		m_format = m_sheet.m_book.makeFormat(format);
	}

	public ValueFormat getValueFormat() {
		return m_format.m_valueFormat;
	}

	public boolean isFormula() {
		return m_formula != null;
	}

	/**
	 * Whether the formula calls SUBTOTAL (function 344), so that other subtotals skip the cell.
	 */
	public boolean hasSubtotal() {
		if (m_formula == null)
			return false;
		// The cast assumes m_formula is a Z.CompiledFormula; any other ParsedFormula throws
		// ClassCastException.
		for (Z.FormulaToken tk = ((Z.CompiledFormula) m_formula).m_firstToken; tk != null; tk = tk.m_next) {
			int base = tk.getBaseToken();
			// A token matches only when its base is 33 or 34 and its function number is 344. The
			// first match ends the scan.
			if ((base == 33 || base == 34) && tk.m_funcNum == 344)
				return true;
		}
		return false;
	}
}
