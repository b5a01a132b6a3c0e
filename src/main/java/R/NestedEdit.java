package R;

import M.RI;

public interface NestedEdit
extends RI, BookClient
{
	/**
	 * WK calls saveStep before copying the book and rollbackStep after that copy.
	 */
	void saveStep();
	void rollbackStep();
	void cleanupAfterSwapError();
}
