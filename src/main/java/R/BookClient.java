package R;

/**
 * Something that holds formulas outside the book's cells (an undo snapshot, a drawing) and is
 * registered with the book: the book visits its formulas and makes it die.
 */
public interface BookClient
{
	/**
	 * The flags choose which of its formulas are visited.
	 */
	void visitAllFormulas(	boolean visitDrawing,
							boolean visitNames,
							boolean visitValidationFormulas,
							short   intlMode)
	throws InterruptedException;

	void die();
}
