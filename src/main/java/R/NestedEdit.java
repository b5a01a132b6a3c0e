package R;

import M.RI;

public interface NestedEdit
extends RI, BookClient
{
	/**
	 * SnapshotEdit calls saveStep before copying the book and rollbackStep after that copy.
	 */
	void saveStep();
	void rollbackStep();
	void cleanupAfterSwapError();
}
