package B;

/**
 * A title of a chart or of an axis; shown when it has text.
 */
public class ChartTitle extends ChartText
{
	ChartTitle(ChartModel chart)
	{
		super(chart);
	}

	public boolean isVisible()
	{
		// Both null and empty text hide the title.
		return m_text != null && m_text.length() > 0;
	}
}
