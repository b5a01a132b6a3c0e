package R;

/**
 * Where a cell rule reaches its book and the book's locale info.
 */
public interface MS
{
	Book getBook();

	BI.Group getGroup();
}
