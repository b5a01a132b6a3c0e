package R;

/**
 * A row of a sheet: its cells by column.
 */
public class SheetRow {
	public BC[] m_cells = new BC[8];
	int m_nCell2 = -1;
	/** the row's index in its sheet */
	int m_nRow;

	SheetRow() {
	}

	public BC getCell(int col) {
		return col >= 0 && col < m_cells.length ? m_cells[col] : null;
	}

	/**
	 * The column of the last cell of the row, -1 when the row has none.
	 */
	public int getCell2() {
		return m_nCell2;
	}

	void setCell(int col, BC cell) {
		if (col >= m_cells.length) {
			BC[] grown = new BC[Math.max(col + 1, m_cells.length * 2)];
			System.arraycopy(m_cells, 0, grown, 0, m_cells.length);
			m_cells = grown;
		}
		m_cells[col] = cell;
		if (cell != null) {
			if (col > m_nCell2)
				m_nCell2 = col;
		} else if (col == m_nCell2) {
			while (m_nCell2 >= 0 && m_cells[m_nCell2] == null)
				m_nCell2--;
		}
	}

	/**
	 * Puts the cell at col of the row.
	 */
	public void I(int col, BC cell) {
		cell.m_iRow = m_nRow;
		cell.m_iCol = col;
		setCell(col, cell);
	}

	/**
	 * Makes room for cells up to col, or to size columns (setSize).
	 */
	public void growCells(int col) {
		setSize(col + 1, false);
	}

	public void setSize(int size, boolean exact) {
		if (size > m_cells.length || exact && size > m_nCell2) {
			BC[] grown = new BC[size];
			System.arraycopy(m_cells, 0, grown, 0, Math.min(m_cells.length, size));
			m_cells = grown;
		}
	}
}
