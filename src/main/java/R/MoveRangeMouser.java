/*
 * Drags the single selected area to a new place and, at release, moves or copies its cells there
 * as one undoable edit. The press records the source and the cell under the mouse, each move
 * shifts the selection by the cells dragged, and the release compares the shifted range with the
 * source. Auto-scroll is turned on at the press and off at the release.
 */
package R;

import com.mirafen.CellException;

/**
 * Moves the selected range by dragging its border; with Ctrl held at the release it copies the
 * range instead. The selection follows the drag; the release moves the cells there.
 */
class MoveRangeMouser
extends M.Mouser
implements SheetComponentPart
{
	/**
	 * The selection at the press, the cell pressed, and a reused cell for the mouse's current
	 * position.
	 */
	final CellRange source = new CellRange();
	final CellPosition start = new CellPosition();
	final CellPosition cell = new CellPosition();
	int pane;

	MoveRangeMouser(SheetController controller)
	{
		super(controller, (short) 12, true);
	}

	public boolean hit()
	{
		SheetController controller = (SheetController) owner;
		SheetView view = controller.ssView;
		PaneSelection sel = view.getSelection();
		// Only one shown area can be dragged, and not while a cell is being edited.
		if (controller.isEditing() || sel.getAreaCount() != 1 || !sel.isShowableSelection())
			return false;
		int pane = view.getPane(getX(), getY());
		if (pane < 0)
			return false;
		ConstCellRange area = sel.getAreaConst(0);
		O.Rect rect = new O.Rect();
		// Fills rect with the area's outline in this pane; an area not shown there cannot be
		// grabbed.
		if (!view.getPainter(pane, 127).isCornerShown(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), rect, true, true))
			return false;
		int x = getX();
		int y = getY();
		// within 2 pixels of the outline, inside or outside
		boolean inside = x >= rect.left - 2 && x <= rect.right + 2 && y >= rect.top - 2 && y <= rect.bottom + 2;
		// Example: with the outline's left edge at x 100, a press at x 101 within the outline's
		// height is a hit.
		boolean onEdge = Math.abs(x - rect.left) <= 2 || Math.abs(x - rect.right) <= 2 || Math.abs(y - rect.top) <= 2 || Math.abs(y - rect.bottom) <= 2;
		return inside && onEdge;
	}

	public boolean down()
	{
		SheetView view = ((SheetController) owner).ssView;
		pane = view.getPane(getX(), getY());
		// The source is copied because move() replaces the selection while dragging.
		source.copy(view.getSelection().getAreaConst(0));
		view.getPainter(pane, 127).hitCell(getX(), getY(), start, scrollX, scrollY);
		view.setAutoScrollPane(pane);
		return true;
	}

	public boolean move()
	{
		// A press without a drag leaves the selection as it was.
		if (isClick())
			return false;
		SheetView view = ((SheetController) owner).ssView;
		CellRange target = target(view);
		view.setSelection(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2(), target.getRow1(), target.getCol1(), target.getRow1(), target.getCol1(), false);
		view.invalidateSelection();
		return true;
	}

	public boolean up()
	{
		SheetController controller = (SheetController) owner;
		SheetView view = controller.ssView;
		view.clearAutoScrollPane();
		if (isClick())
			return true;
		CellRange target = target(view);
		// A drag that ends where it began, counting only the top-left corner, changes nothing.
		if (target.getRow1() == source.getRow1() && target.getCol1() == source.getCol1())
			return true;
		// Ctrl is read at the release, not at the press.
		boolean copy = controller.isControlDown();
		try
		{
			SheetActions action = controller.getAction();
			// Both ranges are checked before the undo edit is fired or any cell changes.
			action.checkLocked(source, (short) 47);
			action.checkLocked(target, (short) 47);
			if (controller.wantsUndoableEdit())
				controller.fireUndoableEdit(SnapshotEdit.getSheetEdit(view, copy ? 0x40000060 : 0x4000005e));
			action.copyRange(target, source, (short) 0, !copy, (short) 7);
			// the source cells that the target does not cover are left empty
			for (CellRange part : copy ? new CellRange[0] : source.subtract(target))
				action.clearRange(part.getRow1(), part.getCol1(), part.getRow2(), part.getCol2(), false, (short) 0, (short) 7, false);
		}
		catch (CellException e)
		{
			// Error 1 is not shown again.
			if (e.getError() != 1)
				view.showError(e);
		}
		return true;
	}

	// the source moved by the cells the mouse moved since the press
	private CellRange target(SheetView view)
	{
		// With frozen panes the pane now under the mouse is used; otherwise the pane of the press.
		int p = view.getSheetViewInfo().isFrozenPanes() ? view.getPane(getX(), getY(), true) : pane;
		view.getPainter(p, 127).hitCell(getX(), getY(), cell, scrollX, scrollY);
		// The shift is clamped so the target never starts above row 0 or left of column 0; for
		// source rows 2 to 4 pressed at row 5 and dragged to row 1, the shift is max(-4, -2) = -2,
		// giving rows 0 to 2.
		int rows = Math.max(cell.getRow() - start.getRow(), -source.getRow1());
		int cols = Math.max(cell.getCol() - start.getCol(), -source.getCol1());
		return new CellRange(source.getRow1() + rows, source.getCol1() + cols, source.getRow2() + rows, source.getCol2() + cols);
	}
}
