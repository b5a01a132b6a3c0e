package R;

/**
 * Where a cell rule reaches its book and the book's locale info.
 */
public interface MS
{
	TI getBook();

	BI.CC getGroup();
}
