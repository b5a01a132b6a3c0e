package R;

/**
 * A rectangular range of cells: rows row1..row2 and columns col1..col2, zero based.
 */
public class CellRange implements ConstCellRange {
	int m_nRow1;
	int m_nCol1;
	int m_nRow2;
	int m_nCol2;

	public CellRange() {
	}

	public CellRange(int row1, int col1, int row2, int col2) {
		set(row1, col1, row2, col2);
	}

	public CellRange(ConstCellRange src) {
		copy(src);
	}

	public int getRow1() {
		return m_nRow1;
	}

	public int getCol1() {
		return m_nCol1;
	}

	public int getRow2() {
		return m_nRow2;
	}

	public int getCol2() {
		return m_nCol2;
	}

	public void setRow1(int row) {
		m_nRow1 = row;
	}

	public void setCol1(int col) {
		m_nCol1 = col;
	}

	public void setRow2(int row) {
		m_nRow2 = row;
	}

	public void setCol2(int col) {
		m_nCol2 = col;
	}

	public void set(int row1, int col1, int row2, int col2) {
		m_nRow1 = row1;
		m_nCol1 = col1;
		m_nRow2 = row2;
		m_nCol2 = col2;
	}

	public void copy(ConstCellRange src) {
		set(src.getRow1(), src.getCol1(), src.getRow2(), src.getCol2());
	}

	public int getNrRows() {
		// Example: rows 2..4 give 3. For an invalid range the count can be zero or negative.
		return m_nRow2 - m_nRow1 + 1;
	}

	public int getNrCols() {
		return m_nCol2 - m_nCol1 + 1;
	}

	/**
	 * Whether the range holds no cell, as one not set or emptied by an intersection.
	 */
	public boolean isInvalid() {
		return m_nRow1 < 0 || m_nCol1 < 0 || m_nRow1 > m_nRow2 || m_nCol1 > m_nCol2;
	}

	/**
	 * Makes this the cells it shares with r; false when there are none.
	 */
	public boolean intersect(CellRange r) {
		// Passing this as a works, because all four bounds are read before set writes any.
		return intersect(this, r);
	}

	/**
	 * Makes this the cells that a and b share; false when there are none.
	 */
	public boolean intersect(CellRange a, CellRange b) {
		set(Math.max(a.m_nRow1, b.m_nRow1), Math.max(a.m_nCol1, b.m_nCol1), Math.min(a.m_nRow2, b.m_nRow2),
			Math.min(a.m_nCol2, b.m_nCol2));
		// On false, this keeps the empty bounds and is not restored. Copy the range first if the
		// old bounds are needed.
		return !isInvalid();
	}

	/**
	 * The parts of this range outside r: up to four ranges, above, below, left and right of it.
	 */
	public CellRange[] subtract(ConstCellRange r) {
		CellRange inside = new CellRange();
		// With no overlap, the whole range is the one part.
		if (!inside.intersect(this, new CellRange(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2())))
			return new CellRange[] { new CellRange(this) };
		java.util.ArrayList<CellRange> parts = new java.util.ArrayList<CellRange>();
		// The parts above and below take the full width; left and right take only the overlap's
		// rows, so no two parts overlap. Example: A1:C3 minus B2 gives A1:C1, A3:C3, A2 and C2.
		if (m_nRow1 < inside.m_nRow1)
			parts.add(new CellRange(m_nRow1, m_nCol1, inside.m_nRow1 - 1, m_nCol2));
		if (inside.m_nRow2 < m_nRow2)
			parts.add(new CellRange(inside.m_nRow2 + 1, m_nCol1, m_nRow2, m_nCol2));
		if (m_nCol1 < inside.m_nCol1)
			parts.add(new CellRange(inside.m_nRow1, m_nCol1, inside.m_nRow2, inside.m_nCol1 - 1));
		if (inside.m_nCol2 < m_nCol2)
			parts.add(new CellRange(inside.m_nRow1, inside.m_nCol2 + 1, inside.m_nRow2, m_nCol2));
		// When r covers the whole range, the array is empty.
		return parts.toArray(new CellRange[parts.size()]);
	}

	public boolean isSingleCell() {
		return m_nRow1 == m_nRow2 && m_nCol1 == m_nCol2;
	}

	/**
	 * The range in A1 style: A1 for one cell, A1:B5 else.
	 */
	public String toString() {
		BI.TextBuffer text = new BI.TextBuffer();
		IA.formatArea(m_nRow1, m_nCol1, m_nRow2, m_nCol2, false, false, false, false, false, text);
		return text.toString();
	}

	/**
	 * Ranges are equal when they cover the same cells.
	 */
	public boolean equals(Object o) {
		// Any ConstCellRange with the same bounds is equal, whatever its class.
		if (!(o instanceof ConstCellRange))
			return false;
		ConstCellRange r = (ConstCellRange) o;
		return m_nRow1 == r.getRow1() && m_nCol1 == r.getCol1() && m_nRow2 == r.getRow2() && m_nCol2 == r.getCol2();
	}

	public int hashCode() {
		return ((m_nRow1 * 31 + m_nCol1) * 31 + m_nRow2) * 31 + m_nCol2;
	}

	public boolean contains(ConstCellRange r) {
		// Checking the two corners is enough because both are rectangles.
		return contains(r.getRow1(), r.getCol1()) && contains(r.getRow2(), r.getCol2());
	}

	public boolean contains(CellPosition cell) {
		return contains(cell.getRow(), cell.getCol());
	}

	/**
	 * Example: rows 1..2, cols 3..5 become rows 3..5, cols 1..2.
	 */
	public void transpose() {
		set(m_nCol1, m_nRow1, m_nCol2, m_nRow2);
	}

	public boolean contains(int row, int col) {
		return row >= m_nRow1 && row <= m_nRow2 && col >= m_nCol1 && col <= m_nCol2;
	}
}
