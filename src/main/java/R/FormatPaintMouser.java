package R;

import com.mirafen.CellException;

/**
 * Paints the format picked by startFormatPaint onto the cells selected with the mouse: press and
 * drag select the target as CellSelectMouser does, the release applies the format.
 */
class FormatPaintMouser
extends CellSelectMouser
{
	FormatPaintMouser(SheetController controller)
	{
		super(controller);
	}

	public boolean hit()
	{
		// Takes the mouse only in format paint mode, and then only where a cell selection would.
		return ((SheetController) owner).isFormatPaintMode() && super.hit();
	}

	public boolean up()
	{
		SheetController controller = (SheetController) owner;
		// The selection is finished first, so the format goes onto the final selected range.
		super.up();
		try
		{
			controller.applyFormatPaint(true);
		}
		catch (CellException e)
		{
			// error 1 was shown already
			if (e.getError() != 1)
				controller.ssView.showError(e);
		}
		return true;
	}
}
