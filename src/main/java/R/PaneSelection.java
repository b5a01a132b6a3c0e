package R;

/**
 * The selection of a sheet pane, a range of its own: its areas (the last one is the active area), the active cell
 * in it, the anchor where the active area began, the extent (the corner the keyboard or mouse
 * moves) and the shapes selected in the drawing layer.
 */
public class PaneSelection extends Range
{
	/**
	 * The sheet view this pane belongs to. Merged cells, hidden rows and columns and the sheet
	 * limits are read through it.
	 */
	final SheetViewInfo m_svi;
	// the active cell
	CellPosition activeCell = new CellPosition();
	/**
	 * Where the active area began. extend and the eight-argument setSelection span the active area
	 * from it. It is kept as given and is not moved to a merged cell's corner.
	 */
	private final CellPosition anchor = new CellPosition();
	// the moving corner of the active area
	CellPosition extent = new CellPosition();
	/**
	 * Created on first use by getDrawingSelection. Null means no shape has been asked for.
	 */
	private S.ShapeSelection drawingSelection;

	public PaneSelection(SheetViewInfo sheetViewInfo)
	{
		super(sheetViewInfo.m_sheet.m_book.m_group);
		m_svi = sheetViewInfo;
		// A new selection starts as the single cell at row 0, column 0, so the getters that read
		// the last area always have an area.
		add(0, 0, 0, 0);
	}

	protected PaneSelection(PaneSelection original, BI.CopyContext map)
	{
		super(original, map);
		// The sheet view is mapped through the copy context, so the copy points at the copied
		// view.
		m_svi = (SheetViewInfo) BI.CopyUtil.getDstCopy(original.m_svi, map);
	}

	protected BI.InstanceCopyable newCopy(BI.CopyContext info)
	{
		return new PaneSelection(this, info);
	}

	/**
	 * Only the cells are copied here. The shape selection of the original is not copied.
	 */
	protected void copyFields(BI.Copyable source, BI.CopyContext info)
	{
		super.copyFields(source, info);
		PaneSelection original = (PaneSelection) source;
		activeCell.copy(original.activeCell);
		anchor.copy(original.anchor);
		extent.copy(original.extent);
	}

	public PaneSelection clone(SheetViewInfo sheetViewInfo)
	{
		// The copy starts at the new view's default cell and then takes the areas and cells. Its
		// shape selection stays unset.
		PaneSelection copy = new PaneSelection(sheetViewInfo);
		copy.silentCopy(this, null);
		return copy;
	}

	// copies the areas and cells without notifying anybody
	public void silentCopy(PaneSelection source, BI.CopyContext info)
	{
		clearAreas();
		for (int i = 0; i < source.getAreaCount(); i++)
		{
			ConstCellRange area = source.getAreaConst(i);
			add(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		}
		activeCell.copy(source.activeCell);
		anchor.copy(source.anchor);
		extent.copy(source.extent);
	}

	public void copy(PaneSelection source, BI.CopyContext info)
	{
		silentCopy(source, info);
		// Unlike silentCopy, this also drops any selected shapes.
		destroyDrawingSelection();
	}

	// one cell: the active cell, the anchor and the extent (a merged area's top left)
	public void setSelection(int row, int col)
	{
		clearAreas();
		// Grown to cover a merged area. Selecting a cell inside a merge selects the whole merge,
		// with its top left as the active cell.
		CellRange area = covering(row, col, row, col);
		add(area);
		activeCell.set(area.getRow1(), area.getCol1());
		anchor.set(area.getRow1(), area.getCol1());
		extent.set(area.getRow1(), area.getCol1());
	}

	// the area from (anchorRow, anchorCol) to (highlightRow, highlightCol) with the active cell at
	// (activeRow, activeCol) and the extent at (extentRow, extentCol); true when it holds that selection, changed or not
	public boolean setSelection(int anchorRow, int anchorCol, int highlightRow, int highlightCol, int activeRow,
			int activeCol, int extentRow, int extentCol)
	{
		// Example: anchor (5, 2) and highlight (3, 4) give rows 3 to 5 and columns 2 to 4.
		CellRange range = covering(anchorRow, anchorCol, highlightRow, highlightCol);
		int row1 = range.getRow1(), col1 = range.getCol1(), row2 = range.getRow2(), col2 = range.getCol2();
		// a merged cell is active at its top left
		CellRange merged = m_svi.m_sheet.getMergedCell(activeRow, activeCol);
		if (merged != null)
		{
			activeRow = merged.getRow1();
			activeCol = merged.getCol1();
		}
		// The anchor is not compared. An unchanged selection returns without dropping shapes or
		// notifying the view.
		boolean same = getAreaCount() == 1 && getRow1() == row1 && getCol1() == col1 && getRow2() == row2
				&& getCol2() == col2 && activeCell.getRow() == activeRow && activeCell.getCol() == activeCol
				&& extent.getRow() == extentRow && extent.getCol() == extentCol;
		if (same)
			return true;
		clearAreas();
		add(row1, col1, row2, col2);
		activeCell.set(activeRow, activeCol);
		anchor.set(anchorRow, anchorCol);
		extent.set(extentRow, extentCol);
		destroyDrawingSelection();
		// a pane's own selection tells the view that shows it
		SheetView view = m_svi.m_bvi != null ? m_svi.m_bvi.m_view : null;
		// The view is told once for each of the four pane slots that holds this selection.
		for (int pane = 0; view != null && pane < 4; pane++)
			if (m_svi.getSelection(pane) == this)
				view.modified(0x100, 0);
		return true;
	}

	// the area row1, col1 to row2, col2 with the active cell at its top left
	public void setSelection(int row1, int col1, int row2, int col2)
	{
		// The extent is the area's bottom right.
		setSelection(row1, col1, row2, col2, row1, col1, row2, col2);
	}

	// the areas of the list, the active cell at the top left of the first
	public void setSelection(Region areas)
	{
		clearAreas();
		for (int i = 0; i < areas.getAreaCount(); i++)
			add(areas.getArea(i));
		// The list must hold at least one area. The extent goes to the first area's bottom right.
		CellRange first = areas.getArea(0);
		activeCell.set(first.getRow1(), first.getCol1());
		anchor.set(first.getRow1(), first.getCol1());
		extent.set(first.getRow2(), first.getCol2());
		destroyDrawingSelection();
	}

	// moves the active cell to (row, col) in the areas
	public void setActive(int row, int col)
	{
		// Only the active cell moves. The areas, anchor and extent stay, and the cell is not
		// checked against them.
		activeCell.set(row, col);
	}

	// Enter or Tab: the active cell moves on (back with reverse) by row (horizontal) or column,
	// inside the areas when several cells are selected, else the selection moves with it
	public void advanceActiveCell(boolean horizontal, boolean reverse)
	{
		int step = reverse ? -1 : 1;
		if (getAreaCount() == 1 && isSingleCell())
		{
			// from a merged cell on past its far side
			ConstCellRange area = getAreaConst(0);
			// The step starts from the far edge of the area, so it leaves a merged cell. Example:
			// a merge on rows 4 to 6 moves down to row 7, or up to row 3.
			int row = horizontal ? activeCell.getRow() : (reverse ? area.getRow1() : area.getRow2()) + step;
			int col = horizontal ? (reverse ? area.getCol1() : area.getCol2()) + step : activeCell.getCol();
			// past hidden rows and columns, as the arrows move
			while (row > 0 && row < m_svi.getMaxRow() && m_svi.m_sheet.isRCHidden(RowsOrColumns.ROWS, row))
				row += step;
			// The skipping stops at 0 and at the maximum. Any overshoot, such as -1 above row 0,
			// is clamped next.
			while (col > 0 && col < m_svi.getMaxCol() && m_svi.m_sheet.isRCHidden(RowsOrColumns.COLUMNS, col))
				col += step;
			setSelection(Math.max(0, Math.min(row, m_svi.getMaxRow())), Math.max(0, Math.min(col, m_svi.getMaxCol())));
			return;
		}
		// When no area holds the active cell, the last area is used. When areas overlap, the
		// highest index that holds the cell wins.
		int n = getAreaCount() - 1;
		for (int i = 0; i < getAreaCount(); i++)
			if (getAreaConst(i).getRow1() <= activeCell.getRow() && activeCell.getRow() <= getAreaConst(i).getRow2()
					&& getAreaConst(i).getCol1() <= activeCell.getCol() && activeCell.getCol() <= getAreaConst(i).getCol2())
				n = i;
		ConstCellRange area = getAreaConst(n);
		int row = activeCell.getRow(), col = activeCell.getCol();
		if (horizontal)
		{
			// Example: in columns 2 to 4 with the active cell in column 4, Tab wraps to column 2
			// on the next row.
			col += step;
			if (col > area.getCol2() || col < area.getCol1())
			{
				col = step > 0 ? area.getCol1() : area.getCol2();
				row += step;
			}
		}
		else
		{
			row += step;
			if (row > area.getRow2() || row < area.getRow1())
			{
				row = step > 0 ? area.getRow1() : area.getRow2();
				col += step;
			}
		}
		if (row < area.getRow1() || row > area.getRow2() || col < area.getCol1() || col > area.getCol2())
		{
			// on to the next (or previous) area
			n = (n + step + getAreaCount()) % getAreaCount();
			area = getAreaConst(n);
			row = step > 0 ? area.getRow1() : area.getRow2();
			col = step > 0 ? area.getCol1() : area.getCol2();
		}
		// The areas, anchor and extent stay. Only the active cell moves inside them.
		activeCell.set(row, col);
	}

	// selects the cell as the text (cell) selection, the shapes are unselected
	public void setTextSelection(Sheet sheet, int row, int col) throws com.mirafen.CellException
	{
		destroyDrawingSelection();
		setSelection(row, col);
	}

	// moves the extent: the active area spans the anchor and (row, col)
	public void extend(int row, int col)
	{
		// The extent is stored as given, but the rebuilt area is grown over merged cells. With no
		// areas, the new area is just added.
		extent.set(row, col);
		int last = getAreaCount() - 1;
		if (last >= 0)
			removeArea(last);
		add(covering(anchor.getRow(), anchor.getCol(), row, col));
	}

	// the range between the two corners grown until it holds each merged area it meets
	private CellRange covering(int row1, int col1, int row2, int col2)
	{
		// The corners may come in any order. The loop repeats because a growth can reach merged
		// areas the earlier pass did not meet. It ends because the range only grows.
		CellRange range = new CellRange(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2));
		for (boolean grown = true; grown;)
		{
			grown = false;
			O.MZ.Iterator it = m_svi.m_sheet.getMergedCellsIterator(range.getRow1(), range.getCol1(), range.getRow2(),
					range.getCol2());
			while (it.next())
			{
				RangeAnchor area = (RangeAnchor) it.get();
				if (!range.contains(area))
				{
					range.set(Math.min(range.getRow1(), area.getRow1()), Math.min(range.getCol1(), area.getCol1()),
							Math.max(range.getRow2(), area.getRow2()), Math.max(range.getCol2(), area.getCol2()));
					grown = true;
				}
			}
		}
		return range;
	}

	// resets the selection to the cells: no shapes stay selected
	void selectCellsOnly()
	{
		destroyDrawingSelection();
	}

	// the shapes changed: shapes that left the drawing are unselected
	void dropRemovedShapes()
	{
		// The selection is dropped only when it is empty. Shapes still listed stay selected.
		if (drawingSelection != null && drawingSelection.getCount() == 0)
			drawingSelection = null;
	}

	public S.ShapeSelection getDrawingSelection()
	{
		if (drawingSelection == null)
			drawingSelection = new S.ShapeSelection();
		return drawingSelection;
	}

	public void destroyDrawingSelection()
	{
		// The object is cleared before the field is dropped, so a caller still holding it sees no
		// shapes.
		if (drawingSelection != null)
			drawingSelection.clear();
		drawingSelection = null;
	}

	public ConstCellPosition getActiveCellConst()
	{
		return activeCell;
	}

	public int getActiveRow()
	{
		return activeCell.getRow();
	}

	public int getActiveCol()
	{
		return activeCell.getCol();
	}

	public int getActiveAnchorRow()
	{
		return anchor.getRow();
	}

	public int getActiveAnchorCol()
	{
		return anchor.getCol();
	}

	public int getExtentRow()
	{
		return extent.getRow();
	}

	public int getExtentCol()
	{
		return extent.getCol();
	}

	// the active area
	public CellRange getArea()
	{
		CellRange area = new CellRange();
		// The active area is the last one. At least one area must exist.
		getArea(getAreaCount() - 1, area);
		return area;
	}

	/**
	 * These four getters return the active area's bounds, not the bounding box of all areas that
	 * Range computes. Range's writeTo and advancedFilter read them too.
	 */
	public int getRow1()
	{
		return getAreaConst(getAreaCount() - 1).getRow1();
	}

	public int getCol1()
	{
		return getAreaConst(getAreaCount() - 1).getCol1();
	}

	public int getRow2()
	{
		return getAreaConst(getAreaCount() - 1).getRow2();
	}

	public int getCol2()
	{
		return getAreaConst(getAreaCount() - 1).getCol2();
	}

	// the active cell as a range of the sheet
	public Range getActiveCellRange()
	{
		CellRange area = new CellRange();
		// A one-cell range of the sheet. It is not grown over a merged area.
		area.set(activeCell.getRow(), activeCell.getCol(), activeCell.getRow(), activeCell.getCol());
		return new Range(m_svi.m_sheet, area);
	}

	public boolean isSingleCell()
	{
		// one merged area is one cell
		return getAreaCount() == 1 && (getAreaConst(0).getNrRows() == 1 && getAreaConst(0).getNrCols() == 1
				|| getAreaConst(0).equals(m_svi.m_sheet.getMergedCell(getRow1(), getCol1())));
	}

	// no cell is selected: only shapes
	public boolean isEmptySelection()
	{
		return drawingSelection != null && drawingSelection.getCount() > 0;
	}

	// the cell selection is what the view shows (no shapes selected instead)
	public boolean isShowableSelection()
	{
		// This is true only when there are areas and no shape is selected.
		return getAreaCount() > 0 && !isEmptySelection();
	}

	// the areas as references separated by the locale's list separator, each after prefix
	public BI.TextBuffer areasToText(BI.LocaleInfo locale, String prefix)
	{
		BI.TextBuffer text = new BI.TextBuffer();
		for (int i = 0; i < getAreaCount(); i++)
		{
			if (i > 0)
				text.append(locale.m_listSepAsArray, 0, locale.m_listSepAsArray.length);
			if (prefix != null)
				text.append(prefix);
			ConstCellRange area = getAreaConst(i);
			IA.formatArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), false, false, false, false,
					false, text);
		}
		return text;
	}
}
