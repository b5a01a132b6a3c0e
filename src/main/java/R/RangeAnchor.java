package R;

/**
 * An anchor on a range of a sheet's cells, such as a merged area (eMergedCell) or the header row
 * of an autofilter (eAutoFilter). The sheet keeps it while it is inserted; moved() runs when its range
 * has moved, died() when it dies.
 */
public class RangeAnchor
extends AbstractRangeAnchor
implements ConstCellRange
{
	public static final int eMergedCell = 1;
	public static final int eAutoFilter = 2;

	/**
	 * Not final, because insertAnchor moves the anchor to another sheet.
	 */
	Sheet m_sheet;
	/**
	 * The reference is final, but set, init and copyFields change the range in place.
	 */
	final CellRange m_range = new CellRange();
	final int m_nType;
	final int m_nRecord;

	/**
	 * record is the file record the anchor is kept in.
	 */
	public RangeAnchor(Sheet sheet, int row1, int col1, int row2, int col2, int type, int record)
	{
		m_sheet = sheet;
		m_range.set(row1, col1, row2, col2);
		m_nType = type;
		m_nRecord = record;
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	public int getRow1()
	{
		return m_range.getRow1();
	}

	public int getCol1()
	{
		return m_range.getCol1();
	}

	public int getRow2()
	{
		return m_range.getRow2();
	}

	public int getCol2()
	{
		return m_range.getCol2();
	}

	public int getNrRows()
	{
		return m_range.getNrRows();
	}

	public int getNrCols()
	{
		return m_range.getNrCols();
	}

	public boolean contains(int row, int col)
	{
		return m_range.contains(row, col);
	}

	public boolean contains(ConstCellRange range)
	{
		return m_range.contains(range);
	}

	public CellRange[] subtract(ConstCellRange range)
	{
		return m_range.subtract(range);
	}

	/**
	 * Makes the range the single cell at row, col.
	 */
	public void set(int row, int col)
	{
		m_range.set(row, col, row, col);
	}

	public void init(CellRange range)
	{
		m_range.copy(range);
	}

	/**
	 * Hands the anchor to sheet, which keeps it from now on; with notify, moved() tells of the new
	 * range.
	 */
	public void insertAnchor(Sheet sheet, boolean notify)
	{
		// Set before the sheet takes the anchor, so getSheet() already returns sheet while it is
		// inserted.
		m_sheet = sheet;
		sheet.insertAnchor(this);
		// moved() runs only after the sheet holds the anchor.
		if (notify)
			moved();
	}

	/**
	 * Takes the anchor from sheet; with notify, died() tells that it died.
	 */
	public void deleteAnchor(Sheet sheet, boolean notify)
	{
		// m_sheet is left as it was, so getSheet() still returns this sheet.
		sheet.deleteAnchor(this);
		if (notify)
			died();
	}

	/**
	 * The copy takes the source's range; it stays on its own sheet.
	 */
	protected void copyFields(BI.Copyable source, BI.CopyContext info)
	{
		// m_nType and m_nRecord are final, so a copy keeps the values from its own constructor.
		m_range.copy(((RangeAnchor) source).m_range);
	}

	/**
	 * Whether the anchor comes along when its cells are copied with flags.
	 */
	public boolean copiesWithCells(short flags)
	{
		// The base class always says yes.
		return true;
	}

	/**
	 * Whether the anchor dies when its cells are deleted with flags.
	 */
	public boolean diesWithCells(short flags)
	{
		return true;
	}

	/**
	 * The range has moved.
	 */
	protected void moved()
	{
	}

	/**
	 * The anchor has died.
	 */
	protected void died()
	{
	}
}
