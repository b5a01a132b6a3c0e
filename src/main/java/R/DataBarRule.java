package R;

import java.awt.Color;

/**
 * A data bar rule: the values of the shortest and longest bar, their lengths in percent of the
 * cell, the bar's color and whether the cell shows its value too.
 */
class DataBarRule {
	/**
	 * Both are null until set.
	 */
	ConditionalFormatValue m_min, m_max;
	/**
	 * Defaults: the shortest bar fills 10 percent of the cell and the longest 90, with the value
	 * shown.
	 */
	int m_nPercentMin = 10, m_nPercentMax = 90;
	Color m_barColor;
	boolean m_bShowValue = true;

	void setMinPoint(ConditionalFormatValue point) {
		m_min = point;
	}

	void setMaxPoint(ConditionalFormatValue point) {
		m_max = point;
	}

	void setPercentMin(int percent) {
		m_nPercentMin = percent;
	}

	void setPercentMax(int percent) {
		m_nPercentMax = percent;
	}

	void setBarColor(Color color) {
		m_barColor = color;
	}

	void setShowValue(boolean show) {
		m_bShowValue = show;
	}
}
