package R;

/**
 * A rectangular range of cells: rows row1..row2 and columns col1..col2, zero based.
 */
public class KK {
	int m_nRow1;
	int m_nCol1;
	int m_nRow2;
	int m_nCol2;

	public KK() {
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

	public void copy(KK src) {
		set(src.m_nRow1, src.m_nCol1, src.m_nRow2, src.m_nCol2);
	}

	public int getNrRows() {
		return m_nRow2 - m_nRow1 + 1;
	}

	public boolean isSingleCell() {
		return m_nRow1 == m_nRow2 && m_nCol1 == m_nCol2;
	}

	public boolean contains(int row, int col) {
		return row >= m_nRow1 && row <= m_nRow2 && col >= m_nCol1 && col <= m_nCol2;
	}
}
