package B;

/**
 * The format of a selected chart element: its fill and its outline.
 */
public class ChartElementFormat
{
	final O.NZ m_fill;
	final O.OZ m_line;

	public ChartElementFormat(O.NZ fill, O.OZ line)
	{
		m_fill = fill;
		m_line = line;
	}
}
