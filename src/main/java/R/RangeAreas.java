package R;

import BI.CopyUtil;
import BI.Group;
import BI.CopyContext;
import BI.Copyable;

import java.util.ArrayList;

/**
 * Areas over one or more sheets of a book, with the heading selection flags of the view.
 */
public class RangeAreas extends BI.TrackedObject
{
	/**
	 * The lock calls go to this book, so every holder of the same book shares one lock.
	 */
	private final Group book;
	private final ArrayList<CellRange> areas = new ArrayList<CellRange>();
	private final ArrayList<Sheet> sheets = new ArrayList<Sheet>();
	private boolean colHeaderSelected;
	private boolean rowHeaderSelected;
	private boolean topLeftHeaderSelected;

	public RangeAreas(Group book)
	{
		this.book = book;
	}

	protected RangeAreas(RangeAreas original, CopyContext map)
	{
		super(original, map);
		book = original.book;
	}

	@Override
	protected void copyFields(Copyable object, CopyContext map)
	{
		RangeAreas original = (RangeAreas) object;
		// Areas are copied into new CellRange objects, so the copy never shares an area with the
		// original. Sheets map to their counterparts in the copy context.
		areas.clear();
		for (CellRange area : original.areas)
		{
			CellRange copy = new CellRange();
			copy.copy(area);
			areas.add(copy);
		}
		sheets.clear();
		for (Sheet sheet : original.sheets)
			sheets.add((Sheet) CopyUtil.getDstCopy(sheet, map));
		colHeaderSelected     = original.colHeaderSelected;
		rowHeaderSelected     = original.rowHeaderSelected;
		topLeftHeaderSelected = original.topLeftHeaderSelected;
		invalidate();
	}

	/**
	 * The areas or sheets changed.
	 */
	protected void invalidate()
	{
	}

	/**
	 * Called before the areas or sheets are read, to bring them up to date.
	 */
	protected void checkNeedsHooked()
	{
	}

	public Group getGroup()
	{
		return book;
	}

	public void getLock()
	{
		book.getLock();
	}

	public void releaseLock()
	{
		book.releaseLock();
	}

	public void add(Sheet sheet)
	{
		// A sheet already present is ignored and nothing is invalidated. Areas, by contrast, may
		// be added twice.
		if (!sheets.contains(sheet))
		{
			sheets.add(sheet);
			invalidate();
		}
	}

	public void add(ConstCellRange area)
	{
		add(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	public void add(int row1, int col1, int row2, int col2)
	{
		CellRange area = new CellRange();
		area.set(row1, col1, row2, col2);
		areas.add(area);
		invalidate();
	}

	public int getAreaCount()
	{
		// Only the counts bring the contents up to date. getSheet and the area getters read the
		// lists as they stand, so read a count first.
		checkNeedsHooked();
		return areas.size();
	}

	public int getSheetCount()
	{
		checkNeedsHooked();
		return sheets.size();
	}

	public Sheet getSheet(int index)
	{
		return sheets.get(index);
	}

	/**
	 * The area at index, to be read and not changed.
	 */
	public ConstCellRange getAreaConst(int index)
	{
		// This is the stored range itself.
		return areas.get(index);
	}

	/**
	 * Copies the area at index into out.
	 */
	public void getArea(int index, CellRange out)
	{
		out.copy(areas.get(index));
	}

	/**
	 * A group of the area at index on this group's sheets, in result or, when result is null, in a
	 * new group.
	 */
	public Range getArea(Range result, int index)
	{
		// A bad index throws here, before result is cleared.
		CellRange area = areas.get(index);
		if (null == result)
			result = new Range(book);
		result.clearSheets();
		result.clearAreas();
		for (Sheet sheet : sheets)
			result.add(sheet);
		result.add(area);
		return result;
	}

	public void removeArea(int index)
	{
		areas.remove(index);
		invalidate();
	}

	public void removeSheet(int index)
	{
		sheets.remove(index);
		invalidate();
	}

	public void clearAreas()
	{
		areas.clear();
		invalidate();
	}

	public void clearSheets()
	{
		sheets.clear();
		invalidate();
	}

	public boolean isColHeaderSelected()
	{
		return colHeaderSelected;
	}

	public void setColHeaderSelected(boolean selected)
	{
		// The heading flags do not call invalidate.
		colHeaderSelected = selected;
	}

	public boolean isRowHeaderSelected()
	{
		return rowHeaderSelected;
	}

	public void setRowHeaderSelected(boolean selected)
	{
		rowHeaderSelected = selected;
	}

	public boolean isTopLeftHeaderSelected()
	{
		return topLeftHeaderSelected;
	}

	public void setTopLeftHeaderSelected(boolean selected)
	{
		topLeftHeaderSelected = selected;
	}
}
