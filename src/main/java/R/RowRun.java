package R;

/**
 * A run of rows from start to end inclusive, with the column extent, style and hidden flag
 * collected while rows are processed.
 */
class RowRun
{
	/**
	 * start and end are both inclusive, as count() assumes.
	 */
	int      start;			// the first row index
	int      end;            // the last row index
	int      startCol;		// the first column with data
	int      endCol;		// the last column with data
	short    style;			// the current style from the last row processed
	boolean  hidden;		// current hidden flag for this row

	/**
	 * The range is inclusive, so start 3 and end 5 gives 3.
	 */
	int count()
	{
		return end - start + 1;
	}

	/**
	 * Every field is a primitive, so the copy shares nothing with src.
	 */
	void copy(RowRun src)
	{
		start		= src.start;
		end			= src.end;
		startCol	= src.startCol;
		endCol		= src.endCol;
		style		= src.style;
		hidden		= src.hidden;
	}
}
