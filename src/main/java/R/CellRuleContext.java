package R;

/**
 * Where a cell rule reaches its book and the book's locale info.
 */
public interface CellRuleContext
{
	/**
	 * A rule reaches nothing else through this context; there is no sheet or cell here.
	 */
	Book getBook();

	BI.Group getGroup();
}
