package R;

/**
 * A range of cells that is only read: rows getRow1()..getRow2(), columns getCol1()..getCol2().
 */
public interface ConstCellRange
{
	/**
	 * The bounds are inclusive, so a single cell has getRow1() equal to getRow2().
	 */
	int getRow1();

	int getCol1();

	int getRow2();

	int getCol2();

	int getNrRows();

	int getNrCols();

	boolean contains(int row, int col);

	boolean contains(ConstCellRange range);

	/**
	 * The parts of this range outside range, as at most four ranges.
	 */
	CellRange[] subtract(ConstCellRange range);
}
