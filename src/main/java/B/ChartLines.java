package B;

/**
 * Lines a chart may show (gridlines, leader lines, drop lines, series lines): whether they are
 * shown and their format.
 */
public class ChartLines
{
	boolean m_bVisible;
	/**
	 * Always the same object; getRWLine hands it out, so changes made through it change these
	 * lines' format.
	 */
	final AreaFormat m_line = new AreaFormat();

	ChartLines(boolean visible)
	{
		m_bVisible = visible;
	}

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public AreaFormat getRWLine()
	{
		return m_line;
	}
}
