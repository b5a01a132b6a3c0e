package R;

/**
 * A cell position that is only read: row and column, zero based.
 */
public interface ConstCellPosition
{
	/**
	 * Zero based: the first row of a sheet is row 0.
	 */
	int getRow();

	int getCol();
}
