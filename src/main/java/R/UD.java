package R;

/**
 * A defined name of a book, for the whole book or for one sheet.
 */
public class UD {
	/** the sheet the name belongs to, null for a book-level name */
	public IK m_sheet;
	String m_name;
	QZ m_formula;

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
}
