package R;

import CI.CellTextArea;

import com.mirafen.RangeRef;

/**
 * Cut, copy and paste for a sheet view. While a cell is being edited, they act on the cell's text
 * area. Otherwise they act on the text of the selection.
 */
public class ClipboardHandler
extends M.TextTransfer
{
	public void cut(SheetView view)
	{
		// While a cell is being edited, the command acts on the text area. Otherwise the
		// selection's text is copied.
		if(view.getEditInfo() != null)
		{
			final CellTextArea	edit	= view.getEditInfo().getMFTextArea();
			// If there is edit info but no text area, the command does nothing.
			if(edit != null)
				edit.cut(null);
		}
		else
			copyText(view);
	}

	public void copy(SheetView view)
	{
		if(view.getEditInfo() != null)
		{
			final CellTextArea	edit	= view.getEditInfo().getMFTextArea();
			if(edit != null)
				edit.copy(null);
		}
		else
			copyText(view);
	}

	/**
	 * During an edit, text is not used; the text area pastes by itself. Otherwise the selection
	 * must have exactly one area, or RangeException eOnlyOneArea is thrown before anything is
	 * written.
	 */
	public static void paste(SheetView view, String text)
	throws RangeException
	{
		if(view.getEditInfo() != null)
		{
			final CellTextArea	edit	= view.getEditInfo().getMFTextArea();
			if(edit != null)
				edit.paste(null);
		}
		else
		{
			// Not editing a cell, a top level paste
			//
			if(view.getSelection().getAreaCount() != 1)
				throw new RangeException(RangeException.eOnlyOneArea);

			// The active cell is the default target; a multi-cell selection replaces it.
			RangeRef	dst	= new RangeRef(view.getActiveRow(), view.getActiveCol());

			// use the selected area unless only a single cell is selected
			final PaneSelection	selection	= view.getSelection();
			if(!selection.isSingleCell())
				dst				= new RangeRef(selection.getArea());

			// The pasted text is split with a tab as separator.
			view.getSheet().setClipText(text, dst, false, false, '\t');
			// Afterwards the selection is the pasted range, with the active cell at its top-left.
			view.getSelection().setSelection(	dst.getRow1(), dst.getCol1(),
												dst.getRow2(), dst.getCol2(),
												dst.getRow1(), dst.getCol1(),
												dst.getRow1(), dst.getCol1());
		}
	}

	/**
	 * The same one-area rule as paste, so the command is offered only where paste would not throw
	 * for that reason.
	 */
	public static boolean canEditPaste(SheetView view)
	{
		// Paste is allowed with one selected area or during a cell edit, and only when the
		// clipboard offers text.
		return (view.getSelection().getAreaCount() == 1 || view.getEditInfo() != null)
				&& clipboardHasText(view);
	}

	// whether the clipboard still holds this program's transfer
	static boolean isHeld()
	{
		return held != null;
	}

	static boolean clipboardHasText(SheetView view)
	{
		// Only the string flavor counts as text.
		return view.getAdapter().getClipboardAdapter().isDataFlavorSupported(M.ClipboardFlavor.eStringFlavor);
	}

	// copy the text of the selection to the clip board
	//
	private void copyText(SheetView view)
	{
		// Further areas of a multi-area selection are left out of the copied text.
		final Sheet		sheet	= view.getSheet();
		final PaneSelection		selection	= view.getSelection();

		// make sure the values are current before we copy
		view.getBook().checkRecalc();

		// first area of the selection
		final ConstCellRange	area	= selection.getAreaConst(0);
		// Only the first area of the selection is copied.
		setText(sheet.getClipText(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), false));
	}

}
