package B;

/**
 * The format of an area of a chart: its fill and its outline, automatic by default.
 */
public class AreaFormat
{
	/**
	 * Both start automatic, so paintBackDrop paints this area with fill and pen -1.
	 */
	O.FillFormat m_fill = new O.FillFormat(true, false, 0, 0, 0, null);
	O.ShapeLine m_line = new O.ShapeLine(true, false, 0, 1, 0);

	public O.FillFormat getFill()
	{
		return m_fill;
	}

	public O.ShapeLine getLineStyle()
	{
		return m_line;
	}
}
