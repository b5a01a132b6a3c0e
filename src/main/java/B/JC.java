package B;

/**
 * Lines a chart may show (gridlines, leader lines, drop lines, series lines): whether they are
 * shown and their format.
 */
public class JC
{
	boolean m_bVisible;
	final P_2 m_line = new P_2();

	JC(boolean visible)
	{
		m_bVisible = visible;
	}

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public P_2 getRWLine()
	{
		return m_line;
	}
}
