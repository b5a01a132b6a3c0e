package R;

/**
 * Shows the host's context menu on a popup trigger over the cells. With moveSelection, a trigger
 * over a cell outside the selection first makes that cell the selection.
 */
class ContextMenuMouser
extends M.Mouser
implements SheetComponentPart
{
	final boolean moveSelection;

	ContextMenuMouser(SheetController controller, boolean moveSelection)
	{
		super(controller, (short) 0, false);
		this.moveSelection = moveSelection;
	}

	public boolean hit()
	{
		return isPopupTrigger();
	}

	public boolean down()
	{
		SheetController controller = (SheetController) owner;
		SheetView view = controller.ssView;
		// While a cell is being edited, the selection is left as it is.
		if (moveSelection && !controller.isEditing())
		{
			int pane = view.getPane(getX(), getY());
			if (pane >= 0)
			{
				CellPosition cell = new CellPosition();
				view.getPainter(pane, 127).hitCell(getX(), getY(), cell, true, true);
				// A trigger inside the selection keeps a multi-cell selection, so the menu acts on
				// all of it.
				if (!view.getSelectedRange(null).contains(cell.getRow(), cell.getCol()))
					view.setSelection(cell.getRow(), cell.getCol(), cell.getRow(), cell.getCol(), cell.getRow(), cell.getCol(), cell.getRow(), cell.getCol(), true);
			}
		}
		owner.getAdapter().userClick();
		return false;
	}
}
