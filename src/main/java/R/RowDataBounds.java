package R;

/**
 * A row range from start to end, plus the row and column bounds that hold data within it.
 */
class RowDataBounds
{
	int start;		// the first row index
	int end;        // the last row index
	int startRow;   // the first row with data
	int endRow;     // the last row with data
	int startCol;	// the first column with data
	int endCol;		// the last column with data
}
