package R;

/**
 * A value object of a conditional format (cfvo): its type (0 number, 1 min, 2 max, 3 percent,
 * 4 formula, 5 percentile) and value.
 */
class ConditionalFormatValue {
	int m_nType;
	/**
	 * Kept as text, for numbers and formulas alike.
	 */
	String m_value;

	void setType(int type) {
		m_nType = type;
	}

	void setValue(String value) {
		m_value = value;
	}
}
