package R;

/**
 * A cell position: row I and column Z, zero based.
 */
public class CellPosition
implements ConstCellPosition
{
	public int m_nRow;
	public int Z;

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
		return Z;
	}

	public void setRow(int row)
	{
		m_nRow = row;
	}

	public void setCol(int col)
	{
		Z = col;
	}

	public void set(int row, int col)
	{
		m_nRow = row;
		Z = col;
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
		m_nRow -= cell.getRow();
		Z -= cell.getCol();
	}

	public CellPosition cloneTCell()
	{
		return new CellPosition(this);
	}
}
