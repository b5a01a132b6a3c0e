package R;

/**
 * A defined name of a book, for the whole book or for one sheet.
 */
public class DefinedName {
	/** the sheet the name belongs to, null for a book-level name */
	public Sheet m_sheet;
	String m_name;
	ParsedFormula m_formula;
	boolean m_bHidden, m_bFunction, m_bProc;
	int m_nFunctionGroup;
	/** set while a copied sheet's name is removed because the copy's book lacks it (DefinedNames) */
	boolean m_bBeingRemoved;

	/**
	 * sheet is null for a name that belongs to the whole book.
	 */
	DefinedName(String name, Sheet sheet) {
		m_name = name;
		m_sheet = sheet;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * The formula the name stands for; null for a name that was made on first use and not yet
	 * defined.
	 */
	public ParsedFormula getFormula() {
		return m_formula;
	}

	public void setFormula(ParsedFormula formula) {
		m_formula = formula;
	}

	/**
	 * A copy of the name for copyInfo's destination: its sheet the destination sheet where the
	 * name belongs to the source sheet, its formula copied.
	 */
	DefinedName clone(CopyInfo copyInfo) {
		// A book-level name stays book-level, and a name of some other sheet keeps that sheet.
		// Only the source sheet's names move to the destination sheet.
		Sheet sheet = m_sheet != null && m_sheet == copyInfo.getSrcSheet() ? copyInfo.getDstSheet() : m_sheet;
		DefinedName copy = new DefinedName(m_name, sheet);
		// A name without a formula, one made on first use, is copied still undefined.
		copy.m_formula = m_formula == null ? null : m_formula.clone(copyInfo);
		copy.m_bHidden = m_bHidden;
		copy.m_bFunction = m_bFunction;
		copy.m_bProc = m_bProc;
		// Every flag is carried over, but m_bBeingRemoved is not, so the copy starts with it
		// false.
		copy.m_nFunctionGroup = m_nFunctionGroup;
		return copy;
	}

	public void setName(String name) {
		m_name = name;
	}

	public void setHidden(boolean hidden) {
		m_bHidden = hidden;
	}

	/**
	 * The name stands for a function (a macro's), of the function group.
	 */
	public void setFunction(boolean function) {
		m_bFunction = function;
	}

	/**
	 * Only meaningful for a name that stands for a function.
	 */
	public void setFunctionGroup(int group) {
		m_nFunctionGroup = group;
	}

	public void setProc(boolean proc) {
		m_bProc = proc;
	}
}
