package R;

import BI.GS;

/**
 * A cell: its value (the AS part), its format and, for a formula cell, its formula.
 */
public class BC extends BI.AS {
	public IK m_sheet;
	public int m_iRow;
	public int m_iCol;
	public LS m_format;
	/** the compiled formula, null for a constant */
	public QZ m_formula;

	BC(IK sheet, int row, int col, LS format) {
		m_sheet = sheet;
		m_iRow = row;
		m_iCol = col;
		m_format = format;
	}

	public int getRow() {
		return m_iRow;
	}

	public GS getValueFormat() {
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
		for (Z.VC tk = ((Z.EI_2) m_formula).m_firstToken; tk != null; tk = tk.m_next) {
			int base = tk.getBaseToken();
			if ((base == 33 || base == 34) && tk.m_funcNum == 344)
				return true;
		}
		return false;
	}
}
