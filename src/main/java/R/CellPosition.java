package R;

/**
 * A cell position: row m_nRow and column m_nCol, zero based.
 */
public class CellPosition
implements ConstCellPosition
{
	public int m_nRow;
	public int m_nCol;

	public CellPosition()
	{
	}

	public CellPosition(ConstCellPosition cell)
	{
		copy(cell);
	}

	public int getRow()
	{
		return m_nRow;
	}

	public int getCol()
	{
		return m_nCol;
	}

	public void setRow(int row)
	{
		m_nRow = row;
	}

	public void setCol(int col)
	{
		m_nCol = col;
	}

	public void set(int row, int col)
	{
		m_nRow = row;
		m_nCol = col;
	}

	public void copy(ConstCellPosition cell)
	{
		set(cell.getRow(), cell.getCol());
	}

	/**
	 * Leaves the offset from cell to this cell.
	 */
	public void subtract(ConstCellPosition cell)
	{
		// Example: row 5, col 3 minus row 2, col 1 leaves row 3, col 2. The result can be
		// negative.
		m_nRow -= cell.getRow();
		m_nCol -= cell.getCol();
	}

	public CellPosition cloneTCell()
	{
		return new CellPosition(this);
	}
}
