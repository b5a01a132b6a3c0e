package B;

/**
 * An entry of a legend: a series, or a point of a chart that varies colours by point.
 */
public class LegendEntry
{
	boolean m_bVisible = true;
	ChartText m_label;

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public boolean hasLabel()
	{
		return m_label != null;
	}

	public ChartText getLabelImpl()
	{
		// May return null: unlike DataLabels this makes no label, so ask hasLabel first.
		return m_label;
	}
}
