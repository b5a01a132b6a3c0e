package B;

/**
 * One direction of the error bars of a series. Source 1 percentage, 2 fixed value, 3 standard
 * deviation.
 */
public class ErrorBars
{
	boolean m_bVisible;
	/**
	 * A new direction is hidden, with a fixed value (2) of 1 and a tee at the end.
	 */
	short m_source = 2;
	double m_value = 1;
	boolean m_bTeeTop = true;
	final AreaFormat m_line = new AreaFormat();

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public short getSource()
	{
		return m_source;
	}

	public double getValue()
	{
		return m_value;
	}

	public boolean isTeeTop()
	{
		return m_bTeeTop;
	}

	public AreaFormat getRWLine()
	{
		return m_line;
	}
}
