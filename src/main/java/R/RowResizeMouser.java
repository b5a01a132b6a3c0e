package R;

/**
 * Sets a row's height by dragging the bottom edge of its heading. The height follows the drag in
 * proportion to the row's height in pixels; a drag to the row's top edge or above hides it
 * (height 0).
 */
class RowResizeMouser
extends M.Mouser
implements SheetComponentPart
{
	int row;
	int top;
	int bottom;

	RowResizeMouser(SheetController controller)
	{
		super(controller, (short) 31, false);
	}

	public boolean hit()
	{
		SheetView view = (SheetView) getView();
		int pane = view.getPane(getX(), getY());
		if (pane < 0)
			return false;
		PanePainter painter = view.getPainter(pane, 127);
		// only in the row heading, below the column heading
		if (getX() > painter.m_colList.beforeCells || getY() <= painter.m_rowList.beforeCells)
			return false;
		CellPosition cell = new CellPosition();
		// Hit-tests just inside the first cell column, so the row under the pointer is found from
		// y alone.
		painter.hitCell(painter.m_colList.beforeCells + 1, getY(), cell, true, true);
		O.Rect rect = new O.Rect();
		if (!painter.isCornerShown(cell.getRow(), cell.getCol(), cell.getRow(), cell.getCol(), rect, true, true))
			return false;
		// Within 2 pixels of the row's bottom edge grabs that row. Near its top edge grabs the row
		// above, which row 0 does not have.
		if (Math.abs(getY() - rect.bottom) <= 2)
			row = cell.getRow();
		else if (Math.abs(getY() - rect.top) <= 2 && cell.getRow() > 0)
		{
			row = cell.getRow() - 1;
			if (!painter.isCornerShown(row, cell.getCol(), row, cell.getCol(), rect, true, true))
				return false;
		}
		else
			return false;
		// The grabbed row's pixel bounds are kept for up() to scale the drag.
		top = rect.top;
		bottom = rect.bottom;
		return true;
	}

	public boolean up()
	{
		if (isClick())
			return true;
		SheetController controller = (SheetController) owner;
		Sheet sheet = controller.getSheet();
		int pixels = bottom - top;
		// The height scales with the drag: a row of height 300 that is 20 pixels tall, dragged to
		// 30 pixels below its top, becomes 450. When pixels is 0 or less the result is 0 rather
		// than a division by zero.
		int height = getY() <= top || pixels <= 0 ? 0 : sheet.getRowHeight(row) * (getY() - top) / pixels;
		// The edit is made before the height changes and is fired only after the change.
		SnapshotEdit edit = controller.wantsUndoableEdit() ? SnapshotEdit.getSheetEdit(controller.ssView, 0x4000005d) : null;
		sheet.setRowHeight(row, height);
		if (edit != null)
			controller.fireUndoableEdit(edit);
		controller.ssView.invalidateLayout();
		return true;
	}
}
