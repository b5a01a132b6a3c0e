package R;

/**
 * Selects cells with the mouse: a press makes the cell under it active (with Shift it extends the
 * selection to it), a drag extends the selection to the cell under the mouse. While a formula is
 * edited, the selection made is the reference the edit takes.
 */
class CellSelectMouser
extends M.Mouser
implements SheetComponentPart
{
	int pane;
	final CellPosition cell = new CellPosition();

	CellSelectMouser(SheetController controller)
	{
		super(controller, (short) 0, true);
	}

	public boolean hit()
	{
		SheetView view = (SheetView) getView();
		int pane = view.getPane(getX(), getY());
		return pane >= 0 && view.getPainter(pane, 127).m_bounds.ptInRect(getX(), getY());
	}

	public boolean down()
	{
		SheetController controller = (SheetController) owner;
		SheetView view = controller.ssView;
		pane = view.getPane(getX(), getY());
		if (pane < 0)
			return false;
		// While a formula is edited, the press picks a reference: the edit is not ended and the
		// active pane stays the same.
		boolean pickingReference = controller.current != null && controller.current.isFormula();
		// A click on a cell ends an edit of a constant; the selection stays put if the entry is
		// rejected.
		if (!pickingReference && controller.isEditing() && !controller.endEdit(true, false))
			return false;
		// a click in another pane of a split makes it the active one
		if (!pickingReference && pane != view.getActivePane() && !view.getSheetViewInfo().isFrozenPanes())
			view.setActivePane(pane);
		// This is cleared again only in up().
		view.setAutoScrollPane(pane);
		// a press on a column heading takes whole columns and its drag scrolls only across; a row
		// heading takes whole rows
		PanePainter painter = view.getPainter(pane, 127);
		// A press at or above beforeCells counts as a heading press. The flags it sets also steer
		// hitCell during the drag.
		scrollY = getY() > painter.m_rowList.beforeCells;
		scrollX = getX() > painter.m_colList.beforeCells;
		// For a column heading press, scrollY is false, so the row is preset to getMaxRow() and
		// the selection's rows run from 0 up to it.
		cell.set(scrollY ? 0 : view.getSheetViewInfo().getMaxRow(), scrollX ? 0 : view.getSheetViewInfo().getMaxCol());
		if (!cellAt(view, false))
			return false;
		int row = cell.getRow(), col = cell.getCol();
		// Shift keeps the current anchor and extends to this cell instead of starting anew.
		if (controller.isShiftDown())
			controller.extendSelectionTo(row, col, pane);
		else
		{
			// The same rectangle is passed twice. For example, a press on the heading of column 3
			// gives rows 0..getMaxRow() and columns 3..3.
			view.setSelection(scrollY ? row : 0, scrollX ? col : 0, row, col, scrollY ? row : 0, scrollX ? col : 0, row, col, true);
			view.invalidateSelection();
		}
		return true;
	}

	public boolean move()
	{
		// A press that has not yet moved far enough to count as a drag changes nothing.
		if (isClick())
			return false;
		SheetController controller = (SheetController) owner;
		if (cellAt(controller.ssView, true))
			controller.extendSelectionTo(cell.getRow(), cell.getCol(), pane);
		return true;
	}

	public boolean up()
	{
		((SheetController) owner).ssView.clearAutoScrollPane();
		return true;
	}

	// the cell under the mouse in the pane of the press; false outside the cells
	// the cell under the mouse; a drag over frozen panes goes on in the pane that scrolls
	private boolean cellAt(SheetView view, boolean drag)
	{
		int p = drag && view.getSheetViewInfo().isFrozenPanes() ? view.getPane(getX(), getY(), true) : pane;
		if (p < 0)
			return false;
		view.getPainter(p, 127).hitCell(getX(), getY(), cell, scrollY, scrollX);
		return cell.getRow() >= 0 && cell.getCol() >= 0;
	}
}
