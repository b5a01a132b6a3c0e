package R;

import com.mirafen.CellException;

/**
 * A double click on the edge of a column heading fits the column's width to its cells' texts; on
 * the edge of a row heading it fits the row's height.
 */
class AutoFitMouser
extends M.Mouser
implements SheetComponentPart
{
	final ColumnResizeMouser columnEdge;
	final RowResizeMouser rowEdge;
	boolean onColumn;

	AutoFitMouser(SheetController controller)
	{
		super(controller, (short) 0, false);
		columnEdge = new ColumnResizeMouser(controller);
		rowEdge = new RowResizeMouser(controller);
	}

	public boolean hit()
	{
		// Only a double click on an edge counts as a hit.
		if (owner.getAdapter().getClickCount() != 2)
			return false;
		// onColumn is kept for down(); the column edge is tested first, so it wins where both
		// edges meet.
		onColumn = columnEdge.hit();
		return onColumn || rowEdge.hit();
	}

	public boolean down()
	{
		SheetController controller = (SheetController) owner;
		SheetView view = controller.ssView;
		Sheet sheet = view.getSheet();
		try
		{
			// The snapshot is taken before the resize so the edit holds the old size.
			SnapshotEdit edit = controller.wantsUndoableEdit() ? SnapshotEdit.getSheetEdit(view, onColumn ? 0x4000005c : 0x4000005d) : null;
			// A column fits the texts of every row down to the sheet's last row; a row fits across
			// all view columns.
			if (onColumn)
				view.setColWidthAuto(0, columnEdge.col, sheet.getRow2(), columnEdge.col, true);
			else
				view.setRowHeightAuto(rowEdge.row, 0, rowEdge.row, view.getSheetViewInfo().getMaxCol(), false, false);
			if (edit != null)
				controller.fireUndoableEdit(edit);
			view.invalidateLayout();
		}
		catch (CellException e)
		{
			view.showError(e);
		}
		return false;
	}
}
