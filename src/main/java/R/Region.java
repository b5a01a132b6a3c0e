/*
 * Holds areas in an array whose first m_nAreas entries are current; entries past that count stay
 * allocated for add to refill.
 */
package R;

/**
 * A region: one or more ranges on one sheet.
 */
public class Region {
	public Sheet m_sheet;
	CellRange[] m_areas = new CellRange[4];
	int m_nAreas;

	public Region() {
	}

	public int getAreaCount() {
		return m_nAreas;
	}

	public CellRange getArea(int i) {
		return m_areas[i];
	}

	public void add(int row1, int col1, int row2, int col2) {
		// A full array doubles, so four areas fit, then eight, then sixteen.
		if (m_nAreas == m_areas.length) {
			CellRange[] grown = new CellRange[m_nAreas * 2];
			System.arraycopy(m_areas, 0, grown, 0, m_nAreas);
			m_areas = grown;
		}
		// area objects are kept for reuse after clear()
		if (m_areas[m_nAreas] == null)
			m_areas[m_nAreas] = new CellRange();
		m_areas[m_nAreas++].set(row1, col1, row2, col2);
	}

	public void add(CellRange area) {
		add(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	public void clear() {
		m_sheet = null;
		m_nAreas = 0;
	}

	/**
	 * Copies the bounds rather than src's CellRange objects, so later changes to src leave this
	 * region alone.
	 */
	public void copy(Region src) {
		clear();
		m_sheet = src.m_sheet;
		for (int i = 0; i < src.m_nAreas; i++)
			add(src.m_areas[i]);
	}
}
