package R;

import M.UndoableEdit;

/**
 * An undoable edit. At construction it keeps a scratch copy of the book, and undo and redo swap
 * the book's contents with that copy.
 */
public abstract class SnapshotEdit
implements UndoableEdit, BookClient
{
	SheetView		view;
	Book		book;
	String	name;
	Range	selection;
	NestedEdit	nestedEdit;
	Book		scratchBook;
	Object			viewState;
	private UndoableEdit	secondaryUndo;
	private boolean				disposed;

	/**
	 *  Constructor
	 */
	protected SnapshotEdit(SheetView view, String name)
	{
		this.view		= view;
		this.name		= name;
		this.book		= this.view.getBook();
		// The selection is read before the snapshot because copyBook records it as the undo info
		// of the copy.
		this.selection	= this.view.getSelectedRange(null);

		// Registers with the book before the snapshot; die() removes it.
		book.addClient(this);

		// The scratch book shares the live book's group; swapBook and die() release it with
		// quitGroup.
		scratchBook = new Book(book.getGroup(), true);
		copyBook(scratchBook, book, false);
		// The view state is saved with the snapshot so that undo can restore both.
		viewState   = this.view.saveViewState(book.getNullCopyInfo());
	}

	/**
	 * Constructor
	 */
	protected SnapshotEdit(Book book)
	{
		// This constructor sets neither view nor selection, so swaps skip the view state and redo
		// skips reselecting cells.
		this.book	= book;

		book.addClient(this);

		scratchBook = new Book(this.book.getGroup(), true);
		copyBook(scratchBook, book, false);
	}

	/**
	 *
	 * @param bRefresh
	 * @return short
	 */
	protected short copyType(boolean bRefresh)
	{
		// The refresh type is used only when the scratch copy is copied back into the live book.
		return bRefresh ? (short)16385 : (short)-32767;
	}


	/**
	 *
	 * @param copyTo
	 * @param copyFrom
	 * @param bRefresh
	 */
	protected void copyBook(Book copyTo, Book copyFrom, boolean bRefresh)
	{
        CopyInfo ci = new CopyInfo();
        ci.setUndoInfo(selection);
        ci.setCopyType(copyType(bRefresh));
        copyTo.copy(copyFrom, ci);
    }
    
    /**
     * Does the bookswap, given a scratch book and in the case
     * of self-undo, it will fix up refs from the current
     * state of the edit record.
     */
    protected void swapBook()
    {
        Object newViewState;
        Book newScratchBook;
        
        // Steps run in this order: save the nested step, snapshot the current book and view, roll
        // back the nested step, restore the old snapshot, then keep the new one. A second call
        // therefore swaps back, so undo and redo share this method.
        try
        {
            if(nestedEdit != null)
                nestedEdit.saveStep();
            
            // With no view this stays null, which later skips restoring the view state and keeps
            // viewState unchanged.
            newViewState = view != null ? view.saveViewState(book.getNullCopyInfo()) : null;
                
            newScratchBook = new Book(book.getGroup(), true);
            // The current state is copied before it is overwritten, so it can be restored later.
            copyBook(newScratchBook, book, false);
    
            if(nestedEdit != null)
                nestedEdit.rollbackStep();
    
            copyBook(book, scratchBook, true);
            // The old scratch book is released once its contents are back in the book.
            scratchBook.quitGroup();
            // The scratch book is replaced only after the copy back succeeded; if an earlier step
            // throws, the old snapshot is kept.
            scratchBook = newScratchBook;
            
            if(newViewState != null)
            {

                // Restores the view state stored with the old snapshot, then keeps the current one
                // for the next swap.
                view.restoreViewState(viewState, book.getNullCopyInfo());

                viewState = newViewState;
            }
        }
        catch(RuntimeException e)
        {
            // On failure the nested edit cleans up as well, and the exception is rethrown.
            if(nestedEdit != null)
                nestedEdit.cleanupAfterSwapError();
            // RuntimeException and Error are caught apart so each can be rethrown without a throws
            // clause, and checked exceptions never reach here.
            throw e;
        }
        catch(Error e)
        {
            if(nestedEdit != null)
                nestedEdit.cleanupAfterSwapError();
            throw e;
        }
    }

	/**
	 * Called in response to book's die method
	 * overide to delete any other information
	 */
	public void die()
	{
		// die() runs only once; later calls do nothing.
		if(!disposed)
		{
			// The flag is set first, so a nested die() that calls back into this edit returns at
			// once.
			disposed	= true;	
			if(nestedEdit != null)
				nestedEdit.die();
			// The edit leaves the book's clients before its scratch book is released.
			book.removeClient(this);
			scratchBook.quitGroup();
		}
	}

	/**
	 * The name of this edit
	 */
	public String getPresentationName()
	{
		return name;
	}

	//////////////////////////////////////////////////////
	// Implementation of the Default Undo/Redo connection

	/**
	 * Default redo
	 */
	public void redo()
	{
		try
		{
			// The book lock is held for the whole swap and released in finally; a failure reaches
			// the caller.
			book.getLock();
			// Redo runs the chained edit before the swap; undo runs it after, in the reverse
			// order.
			if (secondaryUndo != null)
				secondaryUndo.redo();
			swapBook();
			// As undo restores the selection the edit began with, redo selects the cells it changes.
			if (view != null)
			{
				CellRange area = new CellRange();
				// Only the first area of the saved selection is reselected, with its top-left cell
				// as the active cell.
				selection.getArea(0, area);
				view.setSelection(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), area.getRow1(), area.getCol1(),
						area.getRow2(), area.getCol2(), false);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			book.releaseLock();
		}
	}
	/**
	 * Default undo
	 */
	public void undo()
	{
		try
		{
			book.getLock();

			swapBook();

			if (secondaryUndo != null)
				secondaryUndo.undo();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			book.releaseLock();
		}
	}

	/**
	 * Chain an undo onto this guy, to be done before this is done
	 */
	public void setSecondaryUndo(UndoableEdit chainedUndo)
	{
		// Replaces any chained edit set earlier; null removes the chain.
		secondaryUndo	= chainedUndo;
	}

	/**
	 * Get the chained undo 'secondaryUndo'
	 */
	public UndoableEdit getSecondaryUndo()
	{
		return secondaryUndo;
	}

	/**
	 *	Visit the formulas of the scratch book and of the nested edit.
	 */
	public void visitAllFormulas(	boolean visitDrawing,
									boolean visitNames,
									boolean visitValidationFormulas,
									short   intlMode)
	throws InterruptedException
	{
		// The scratch book is visited with a fixed null, true and false for its extra arguments.
		scratchBook.visitAllFormulas(	visitDrawing,
										visitNames,
										null,
										true,
										false,
										visitValidationFormulas,
										intlMode);

		// The nested edit is visited after the scratch book, with the same flags.
		if(nestedEdit != null)
			nestedEdit.visitAllFormulas(visitDrawing, visitNames, visitValidationFormulas, intlMode);
	}

	/**
	 * Global edit
	 */
	public static SnapshotEdit getGlobalEdit(Book book)
	{
		return new GlobalEdit(book);
	}

	/**
	 * Global edit
	 */
	public static SnapshotEdit getGlobalEdit(SheetView view, int uniqueID)
	{
		// The numeric id is turned into the edit's name through the resources of the view's group;
		// the other id factories do the same.
		return getGlobalEdit(view, EG.getResources(view.getGroup()).getString(uniqueID));
	}

	/**
	 * Global edit
	 */
	public static SnapshotEdit getGlobalEdit(SheetView view, String name)
	{
		return new GlobalEdit(view, name);
	}

	/**
	 * Region edit
	 */
	public static SnapshotEdit getRegionEdit(SheetView view, int uniqueID)
	{
		return getRegionEdit(view, EG.getResources(view.getGroup()).getString(uniqueID));
	}

	/**
	 * Region edit
	 */
	public static SnapshotEdit getRegionEdit(SheetView view, String name)
	{
		return new RegionEdit(view, name);
	}

	/**
	 * Sheet edit
	 */
	public static SnapshotEdit getSheetEdit(SheetView view, int uniqueID)
	{
		return getSheetEdit(view, EG.getResources(view.getGroup()).getString(uniqueID));
	}

	/**
	 * Sheet edit
	 */
	public static SnapshotEdit getSheetEdit(SheetView view, String name)
	{
		return new SheetEdit(view, name);
	}

	/**
	 * Non cell edit
	 */
	public static SnapshotEdit getNonCellEdit(SheetView view, int uniqueID, boolean bPhysical)
	{
		return getNonCellEdit(view, EG.getResources(view.getGroup()).getString(uniqueID), bPhysical);
	}

	/**
	 * Non cell edit
	 */
	public static SnapshotEdit getNonCellEdit(SheetView view, String name, boolean bPhysical)
	{
		return new NonCellEdit(view, name, bPhysical);
	}
}
