package R;

/**
 * Walks the non-empty cells of a book's sheets m_nSheet1 through m_nSheet2, row by row inside each
 * sheet; m_nSheet is the sheet being walked.
 */
public class BookCellWalker
extends CellWalker
{
	public Book   		m_book;
	public int          m_nSheet;
	public int			m_nSheet1;
	public int			m_nSheet2;

    ///////////////////////////////////////////////
	/**
	 * constructor
	 */
	public BookCellWalker(Book book)
	{
		m_book   = book;
		m_nSheet1 = 0;
		// By default the walk covers sheets 0 through 32767.
		m_nSheet2 = 0x7FFF;
    }

	/**
	 * Overloaded method
	 */
	public void copy(BookCellWalker wi)
	{
		// Copies the current position too, so the copy goes on from where wi stands.
		super.copy(wi);
		m_book      = wi.m_book;
		m_nSheet    = wi.m_nSheet;
        m_nSheet1   = wi.m_nSheet1;
        m_nSheet2   = wi.m_nSheet2;
	}

	///////////////////////////////////////////////////
	//
	//	Method: getFirst
	//
	// 	Description: start at first cell
	//
	@Override
	public boolean getFirst()
	{
		// Starts one before the first sheet because getNextSheet increments first.
		m_nSheet = m_nSheet1 - 1;
		return getNextSheet();
	}

	///////////////////////////////////////////////////
	//
	//	Method: getNext - get the next cell at position
	//
	//	Description: get the next cell at the location
	//	information stored in data
	//
	@Override
	final public boolean getNext()
	{
        // Finishes the current row, then the next rows, then the next sheet.
        while (m_nCol < m_nCol2)
			if ((m_cell = m_row.m_cells[++m_nCol]) != null)
				return true;

		// Moves to another sheet only when the current sheet has no further rows.
		return getNextRow() || getNextSheet();
	}

	///////////////////////////////////////////////////
	//
	//	Method: get the next sheet
	//
	//	Description: move to the first cell of the next
	//	sheet that has one
	//
	public boolean getNextSheet()
	{
		// Stops at m_nSheet2 or at the first index with no sheet, even if later indexes have
		// sheets. Sheets with no cells are skipped.
		while (++m_nSheet <= m_nSheet2 && (m_sheet = m_book.getSheetImpl(m_nSheet)) != null)
			if (super.getFirst())
			  return true;
		return false;
	}

};
