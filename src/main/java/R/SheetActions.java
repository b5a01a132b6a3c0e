package R;

import com.mirafen.CellException;

/**
 * The actions of a sheet controller on the view's selected sheets: lock checks, clearing, copying
 * and filling ranges, array formulas and the pending paste. start() and getNext() walk the
 * selected sheets and the view's sheet; getSheet() is the sheet reached.
 */
public class SheetActions
{
	final SheetController controller;
	private int sheetIndex;
	private CellRange clipRange;
	private Sheet clipSheet;
	// the sheet of a cut, null after a copy
	private Sheet cutSheet;

	SheetActions(SheetController controller)
	{
		this.controller = controller;
	}

	SheetView getView()
	{
		return controller.getSSView();
	}

	public void start()
	{
		sheetIndex = -1;
	}

	public boolean getNext()
	{
		Book book = controller.getBook();
		BookViewInfo info = controller.getBookViewInfo();
		int current = controller.getSheet().getSheetNumber();
		// The view's sheet is visited even when it is not marked selected. Sheets come in index
		// order, each once.
		while (++sheetIndex < book.getSheetCount())
			if (info.isSheetSelected(sheetIndex) || sheetIndex == current)
				return true;
		return false;
	}

	public Sheet getSheet()
	{
		// Valid only after getNext() returned true.
		return controller.getBook().getSheet(sheetIndex);
	}

	/**
	 * Checks every area of the selection on every selected sheet.
	 */
	public void checkLocked(short mask) throws ProtectionException, SheetOperationException
	{
		getView().getSelectedRange(null).checkLocked(mask);
	}

	public void checkLocked(int row1, int col1, int row2, int col2, short mask) throws ProtectionException, SheetOperationException
	{
		getView().getSelectedRange(null).checkLocked(row1, col1, row2, col2, mask);
	}

	public void checkLocked(CellRange range, short mask) throws ProtectionException, SheetOperationException
	{
		checkLocked(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), mask);
	}

	public void checkAllowedSheetAction(int action) throws ProtectionException
	{
		if (!controller.isAllowedSheetAction(action))
			throw new ProtectionException(ProtectionException.eSheetIsProtected);
	}

	public void clearRange(ConstCellRange area, boolean b, short s, short flags, boolean b2) throws CellException
	{
		clearRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), b, s, flags, b2);
	}

	public void clearRange(int row1, int col1, int row2, int col2, boolean b, short s, short flags, boolean b2)
	throws CellException
	{
		// clearing formats ends merged areas, which refuse to end in part
		if ((flags & 1) != 0)
			for (start(); getNext();)
				getSheet().checkPartialChange(new CellRange(row1, col1, row2, col2));
		// This runs only after every sheet passed the merge check, so a refusal leaves no sheet
		// cleared.
		for (start(); getNext();)
			getSheet().clear(row1, col1, row2, col2, b, s, flags, b2);
		recalc();
	}

	/**
	 * Copies source over target on every selected sheet. A target larger than the source is filled
	 * with repeats of the source; the last repeat is cut at the target's edge.
	 */
	public void copyRange(CellRange target, CellRange source, short s, boolean move, short flags) throws CellException
	{
		int rows = source.getNrRows();
		int cols = source.getNrCols();
		// copied formats would split merged areas, which refuse a change in part
		if ((flags & 4) != 0)
			for (start(); getNext();)
				getSheet().checkPartialChange(target);
		// As in clearRange, all sheets are checked before any is changed.
		for (start(); getNext();)
		{
			Sheet sheet = getSheet();
			// Tiles step by the source size, so the source needs at least one row and one column.
			// A 2-row source over a 5-row target gives tiles at offsets 0, 2 and 4, the last one
			// row high.
			for (int row = target.getRow1(); row <= target.getRow2(); row += rows)
				for (int col = target.getCol1(); col <= target.getCol2(); col += cols)
				{
					CellRange dst = new CellRange(row, col, Math.min(row + rows - 1, target.getRow2()), Math.min(col + cols - 1, target.getCol2()));
					// The source is cut to the tile's size, so the last, clipped repeat copies
					// only the source's top-left part.
					CellRange src = new CellRange(source.getRow1(), source.getCol1(), source.getRow1() + dst.getNrRows() - 1, source.getCol1() + dst.getNrCols() - 1);
					sheet.copyRange(dst, sheet, src, null, s, move, flags, false);
				}
		}
		recalc();
	}

	/**
	 * Continues a series into iRows rows and iCols columns after the cell at iRow, iCol, on every
	 * selected sheet: numbers by the step between the last two of the nMin source cells, a single
	 * date by a day, else a word list (the book's auto-fill lists).
	 */
	public void autoFill(int iRow, int iCol, int iRows, int iCols, int deltaRow, int deltaCol, int nMin)
	throws CellException
	{
		for (start(); getNext();)
			if (!fillSeries(getSheet(), iRow, iCol, iRows, iCols, nMin))
				controller.getBook().getAutoFiller().fillList(getSheet(), iRow, iCol, iRows, iCols, deltaRow, deltaCol, nMin);
		recalc();
	}

	private boolean fillSeries(Sheet sheet, int iRow, int iCol, int iRows, int iCols, int nMin)
	{
		Cell last = sheet.getCell(iRow, iCol);
		// The cell before last along the fill direction: above when filling down (iRows > 0), else
		// to the left.
		Cell previous = iRows > 0 ? sheet.getCell(iRow - 1, iCol) : sheet.getCell(iRow, iCol - 1);
		// Formulas and non-numbers return false, so autoFill falls back to the word lists.
		if (last == null || !last.isNumber() || last.isFormula())
			return false;
		double step;
		// For example, previous 7 and last 10 give a step of 3, so the fill writes 13, 16, and so
		// on.
		if (nMin >= 2 && previous != null && previous.isNumber() && !previous.isFormula())
			step = last.m_nNumber - previous.m_nNumber;
		else if (nMin == 1 && last.getValueFormat().getType() == 3)
			step = 1;
		else
			return false;
		CellEntry entry = new CellEntry();
		// One of iRows and iCols is expected to be zero; their sum is the count of cells written.
		for (int i = 1; i <= iRows + iCols; i++)
		{
			entry.getValue().setValue(last.m_nNumber + i * step);
			sheet.setEntry(iRows > 0 ? iRow + i : iRow, iRows > 0 ? iCol : iCol + i, entry);
		}
		return true;
	}

	/**
	 * Enters text as one array formula over the area of every selected sheet.
	 */
	public void enterArrayFormula(SheetView view, int row1, int col1, int row2, int col2, BI.TextBuffer text)
	throws CellException
	{
		for (start(); getNext();)
			getSheet().setArrayFormula(row1, col1, row2, col2, text);
		recalc();
	}

	// the formulas that use the changed cells show new results
	private void recalc()
	{
		if (controller.getBook().isAutoRecalc())
			controller.getBook().recalc();
		// The view repaints even when automatic recalculation is off.
		getView().invalidate();
	}

	public boolean isCutOrCopyMode()
	{
		return clipRange != null;
	}

	/**
	 * Ends the cut or copy mode and clears this program's transfer from the clipboard.
	 */
	public void cancelClipboard()
	{
		// Repeated calls do nothing.
		if (clipRange != null)
		{
			clipRange = null;
			getView().endClipboard();
			getView().invalidateSelection();
		}
	}

	/**
	 * A paste is pending while a cut or copy is marked and the clipboard offers its text.
	 */
	public boolean canEditPaste()
	{
		return isCutOrCopyMode() && ClipboardHandler.canEditPaste(getView());
	}

	/**
	 * Copies (cut) the first area of the selection as text to the clipboard and marks it, which
	 * starts the cut or copy mode; while a cell is edited, the edited text is copied instead.
	 */
	public void editCopy(boolean cut)
	{
		// While editing, clipRange keeps its earlier value.
		if (getView().getEditInfo() == null)
			clipRange = new CellRange(getView().getSelection().getAreaConst(0));
		clipSheet = controller.getSheet();
		cutSheet = cut ? controller.getSheet() : null;
		if (cut)
			new ClipboardHandler().cut(getView());
		else
			new ClipboardHandler().copy(getView());
		getView().invalidateSelection();
	}

	/**
	 * Pastes at the selection: while the clipboard holds this program's transfer of the marked cells,
	 * those cells with their formulas, formats and merged areas, else the clipboard's text; endMode
	 * ends the cut or copy mode. The paste of a cut moves the cut cells and ends the cut mode.
	 */
	public void editPaste(boolean endMode) throws CellException
	{
		String text = getView().getAdapter().getClipboardAdapter().getText();
		// Cells are pasted only while a mark exists, no cell is being edited and the clipboard
		// still holds this program's transfer; otherwise plain text is pasted.
		boolean cells = text != null && clipRange != null && getView().getEditInfo() == null && ClipboardHandler.isHeld();
		boolean move = cells && cutSheet != null;
		// the marked cells go to the selection's top left cell
		ConstCellRange sel = getView().getSelection().getAreaConst(0);
		// The target has the marked range's size, whatever the selection's size.
		CellRange target = cells ? new CellRange(sel.getRow1(), sel.getCol1(), sel.getRow1() + clipRange.getNrRows() - 1, sel.getCol1() + clipRange.getNrCols() - 1) : null;
		// The snapshot is taken before any change, so undo restores the state before the paste.
		SnapshotEdit edit = text != null && controller.wantsUndoableEdit() ? SnapshotEdit.getSheetEdit(getView(), 0x4000003b) : null;
		if (cells)
		{
			// The check runs before the copy, so a refused merge split changes nothing.
			controller.getSheet().checkPartialChange(target);
			controller.getSheet().copyRange(target, clipSheet, clipRange, null, (short) 0, move, (short) 7, false);
			getView().getSelection().setSelection(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2(), target.getRow1(), target.getCol1(), target.getRow1(), target.getCol1());
		}
		else if (text != null)
			ClipboardHandler.paste(getView(), text);
		// the cut cells that the target does not cover are left empty
		for (CellRange part : move ? cutSheet == controller.getSheet() ? clipRange.subtract(target) : new CellRange[] {clipRange} : new CellRange[0])
			cutSheet.clear(part.getRow1(), part.getCol1(), part.getRow2(), part.getCol2(), false, (short) 0, (short) 7, false);
		// After a move the cut cells are gone, so the mark cannot be pasted again.
		if (endMode || move)
			cancelClipboard();
		recalc();
		if (edit != null)
			controller.fireUndoableEdit(edit);
	}
}
