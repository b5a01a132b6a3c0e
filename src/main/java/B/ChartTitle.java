package B;

/**
 * A title of a chart or of an axis; shown when it has text.
 */
public class ChartTitle extends ChartText
{
	ChartTitle(II_2 chart)
	{
		super(chart);
	}

	public boolean isVisible()
	{
		return m_text != null && m_text.length() > 0;
	}
}
