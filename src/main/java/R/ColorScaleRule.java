package R;

import java.util.ArrayList;

/**
 * A color scale rule: its points (ColorScalePoint) from the lowest value up.
 */
class ColorScaleRule {
	private final ArrayList m_criteria = new ArrayList();

	/**
	 * The list itself is returned, so callers add points to it directly.
	 */
	ArrayList getCriteria() {
		return m_criteria;
	}
}
