package R;

/**
 * An icon set rule: the set (XlsxReader.iconSetType), the value from which each icon shows, order and
 * whether the cell shows its icon alone.
 */
class IconSetRule {
	int m_nIconSet;
	boolean m_bReverse, m_bShowIconOnly, m_bPercentile;
	/**
	 * Up to five thresholds, one per icon; slots start null and are filled through
	 * getIconCriteria, which hands out this array itself.
	 */
	private final ConditionalFormatValue[] m_criteria = new ConditionalFormatValue[5];

	void setIconSet(int set) {
		m_nIconSet = set;
	}

	void setReverseOrder(boolean reverse) {
		m_bReverse = reverse;
	}

	void setShowIconOnly(boolean iconOnly) {
		m_bShowIconOnly = iconOnly;
	}

	void setPercentileValues(boolean percentile) {
		m_bPercentile = percentile;
	}

	ConditionalFormatValue[] getIconCriteria() {
		return m_criteria;
	}
}
