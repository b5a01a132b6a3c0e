package B;

/**
 * The format of a selected chart element: its fill and its outline.
 */
public class ChartElementFormat
{
	final O.FillFormat m_fill;
	final O.ShapeLine m_line;

	/**
	 * Holds fill and line by reference; later changes to them show here.
	 */
	public ChartElementFormat(O.FillFormat fill, O.ShapeLine line)
	{
		m_fill = fill;
		m_line = line;
	}
}
