package R;

import M.UndoableEdit;

/**
 * An undoable edit that takes part in a SnapshotEdit's copy of the book.
 */
public interface NestedEdit
extends UndoableEdit, BookClient
{
	/**
	 * SnapshotEdit calls saveStep before copying the book and rollbackStep after that copy.
	 */
	void saveStep();
	void rollbackStep();
	void cleanupAfterSwapError();
}
