package R;

/**
 * A conditional format rule of a sheet: its type and operator (BookReader.getCFType, BookReader.getCFOperator),
 * formulas relative to the first cell of its ranges, the text it looks for, the differential
 * format it applies and its color scale, data bar or icon set.
 */
class ConditionalFormatRule {
	final Sheet m_sheet;
	int m_nType, m_nOperator;
	String m_text;
	DifferentialFormat m_format;
	private final DataValidation m_formulas;
	private ColorScaleRule m_colorScale;
	private DataBarRule m_dataBar;
	private IconSetRule m_iconSet;

	ConditionalFormatRule(Sheet sheet) {
		m_sheet = sheet;
		// This DataValidation of the same sheet only holds the rule's two formulas.
		m_formulas = new DataValidation(sheet);
	}

	void setType(int type) {
		m_nType = type;
	}

	void setOperatorDrectly(int operator) {
		m_nOperator = operator;
	}

	void setContainText(String text) {
		m_text = text;
	}

	void setCustomFormat(DifferentialFormat format) {
		m_format = format;
	}

	/**
	 * The formula, row and col are passed on unchanged to the DataValidation.
	 */
	void setFormula1(String formula, int row, int col) {
		m_formulas.setFormula1(formula, row, col);
	}

	void setFormula2(String formula, int row, int col) {
		m_formulas.setFormula2(formula, row, col);
	}

	/**
	 * The color scale, data bar and icon set are each made on first get. A getter never returns
	 * null, but calling it makes the part exist.
	 */
	ColorScaleRule getColorScale() {
		if (m_colorScale == null)
			m_colorScale = new ColorScaleRule();
		return m_colorScale;
	}

	DataBarRule getDatabar() {
		if (m_dataBar == null)
			m_dataBar = new DataBarRule();
		return m_dataBar;
	}

	IconSetRule getIconSet() {
		if (m_iconSet == null)
			m_iconSet = new IconSetRule();
		return m_iconSet;
	}
}
