package R;

/**
 * A defined name of a book, for the whole book or for one sheet.
 */
public class UD {
	/** the sheet the name belongs to, null for a book-level name */
	public IK m_sheet;
	String m_name;
	QZ m_formula;
	boolean m_bHidden, m_bFunction, m_bProc;
	int m_nFunctionGroup;

	UD(String name, IK sheet) {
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
	public QZ getFormula() {
		return m_formula;
	}

	public void setFormula(QZ formula) {
		m_formula = formula;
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

	public void setFunctionGroup(int group) {
		m_nFunctionGroup = group;
	}

	public void setProc(boolean proc) {
		m_bProc = proc;
	}
}
