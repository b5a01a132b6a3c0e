package R;

/**
 * Sets a column's width by dragging the right edge of its heading. The width follows the drag in
 * proportion to the column's width in pixels; a drag to the column's left edge or beyond hides it
 * (width 0).
 */
class ColumnResizeMouser
extends M.Mouser
implements SheetComponentPart
{
	int col;
	int left;
	int right;

	ColumnResizeMouser(SheetController controller)
	{
		super(controller, (short) 30, false);
	}

	public boolean hit()
	{
		SheetView view = (SheetView) getView();
		int pane = view.getPane(getX(), getY());
		if (pane < 0)
			return false;
		PanePainter painter = view.getPainter(pane, 127);
		// only in the column heading, right of the row heading
		if (getY() > painter.m_rowList.beforeCells || getX() <= painter.m_colList.beforeCells)
			return false;
		CellPosition cell = new CellPosition();
		// The y just below the heading finds the column under x in the first row of cells.
		painter.hitCell(getX(), painter.m_rowList.beforeCells + 1, cell, true, true);
		O.Rect rect = new O.Rect();
		if (!painter.isCornerShown(cell.getRow(), cell.getCol(), cell.getRow(), cell.getCol(), rect, true, true))
			return false;
		// Within 2 pixels of a column's right edge, that column is resized. Within 2 pixels of its
		// left edge, the column before it is resized, except for column 0.
		if (Math.abs(getX() - rect.right) <= 2)
			col = cell.getCol();
		else if (Math.abs(getX() - rect.left) <= 2 && cell.getCol() > 0)
		{
			col = cell.getCol() - 1;
			if (!painter.isCornerShown(cell.getRow(), col, cell.getRow(), col, rect, true, true))
				return false;
		}
		else
			return false;
		left = rect.left;
		right = rect.right;
		return true;
	}

	public boolean up()
	{
		// A click without a drag leaves the width unchanged.
		if (isClick())
			return true;
		SheetController controller = (SheetController) owner;
		Sheet sheet = controller.getSheet();
		int pixels = right - left;
		// Example: width 10 shown over 80 pixels, dropped 120 pixels right of the left edge, gives
		// 10 * 120 / 80 = 15. The long keeps the product from overflowing.
		int width = getX() <= left || pixels <= 0 ? 0 : (int) ((long) sheet.getColWidth(col) * (getX() - left) / pixels);
		// The snapshot is taken before setColWidth, so undo holds the old width.
		SnapshotEdit edit = controller.wantsUndoableEdit() ? SnapshotEdit.getSheetEdit(controller.ssView, 0x4000005c) : null;
		sheet.setColWidth(col, width);
		if (edit != null)
			controller.fireUndoableEdit(edit);
		controller.ssView.invalidateLayout();
		return true;
	}
}
