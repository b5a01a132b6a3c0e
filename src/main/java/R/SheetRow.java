package R;

/**
 * A row of a sheet: its cells by column.
 */
public class SheetRow {
	public Cell[] m_cells = new Cell[8];
	/**
	 * Column of the highest cell, kept up to date by setCell; -1 for a row with no cells.
	 */
	int m_nCell2 = -1;
	/** the row's index in its sheet */
	int m_nRow;

	SheetRow() {
	}

	public Cell getCell(int col) {
		return col >= 0 && col < m_cells.length ? m_cells[col] : null;
	}

	/**
	 * The column of the last cell of the row, -1 when the row has none.
	 */
	public int getLastCol() {
		return m_nCell2;
	}

	void setCell(int col, Cell cell) {
		if (col >= m_cells.length) {
			// Grows to at least col + 1 and at least double: length 8 with col 20 gives 21, and
			// with col 10 gives 16.
			Cell[] grown = new Cell[Math.max(col + 1, m_cells.length * 2)];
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
	public void putCell(int col, Cell cell) {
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
		// With exact, the array is cut to size, but only when size exceeds the last cell's column,
		// so no cell is lost.
		if (size > m_cells.length || exact && size > m_nCell2) {
			Cell[] grown = new Cell[size];
			System.arraycopy(m_cells, 0, grown, 0, Math.min(m_cells.length, size));
			m_cells = grown;
		}
	}
}
