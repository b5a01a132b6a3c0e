package R;

/**
 * Walks the cells that exist in rows m_nRow1..m_nRow2 and columns m_nCol1..m_nCol2 of a sheet,
 * row by row: getFirst() then getNext() until false; m_cell is the cell at m_nRow, m_nCol.
 */
public class CellWalker
{
	public Sheet m_sheet;
	public SheetRow m_row;
	public Cell m_cell;
	public int m_nRow;
	public int m_nCol;
	public int m_nRow1;
	public int m_nCol1;
	public int m_nRow2 = 1048575;
	public int m_nCol2 = 16383;

	public CellWalker()
	{
	}

	public CellWalker(Sheet sheet, CellRange area)
	{
		this(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	public CellWalker(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		m_sheet = sheet;
		m_nRow1 = row1;
		m_nCol1 = col1;
		m_nRow2 = row2;
		m_nCol2 = col2;
	}

	public void copy(CellWalker vi)
	{
		m_sheet = vi.m_sheet;
		m_row = vi.m_row;
		m_cell = vi.m_cell;
		m_nRow = vi.m_nRow;
		m_nCol = vi.m_nCol;
		m_nRow1 = vi.m_nRow1;
		m_nCol1 = vi.m_nCol1;
		m_nRow2 = vi.m_nRow2;
		m_nCol2 = vi.m_nCol2;
	}

	public boolean getFirst()
	{
		// This starts one row early because getNextRow increments before it reads; with m_nRow1 =
		// 2 the first row looked at is 2.
		m_nRow = m_nRow1 - 1;
		return getNextRow();
	}

	/**
	 * Call this only after getFirst or getNext returned true, since it reads m_row.
	 */
	public boolean getNext()
	{
		// Columns past the end of the row's array hold no cells.
		int last = Math.min(m_nCol2, m_row.m_cells.length - 1);
		while (m_nCol < last)
			if ((m_cell = m_row.m_cells[++m_nCol]) != null)
				return true;
		return getNextRow();
	}

	// the first cell of the next row that has one in the columns
	public boolean getNextRow()
	{
		// Rows past the sheet's last row are never read.
		int lastRow = Math.min(m_nRow2, m_sheet.getLastRow());
		while (++m_nRow <= lastRow)
		{
			if ((m_row = m_sheet.getRow(m_nRow)) == null)
				continue;
			int last = Math.min(m_nCol2, m_row.m_cells.length - 1);
			for (m_nCol = m_nCol1; m_nCol <= last; m_nCol++)
				if ((m_cell = m_row.m_cells[m_nCol]) != null)
					return true;
		}
		// At the end only m_cell is cleared; m_row and m_nRow keep their last values.
		m_cell = null;
		return false;
	}
}
