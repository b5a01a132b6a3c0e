package R;

/**
 * What a cell shows besides its value, such as a drop-down button; the view makes room for its
 * size (twips) when it fits rows and columns.
 */
public interface CellDecoration
{
	/**
	 * In twips, like getHeight. The view keeps this much room when it fits rows and columns.
	 */
	int getWidth();

	int getHeight();
}
