package R;

/**
 * A cell position that is only read: row and column, zero based.
 */
public interface NK
{
	int getRow();

	int getCol();
}
