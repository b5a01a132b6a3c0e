package B;

/**
 * The axes of an axis group: the primary group, or the secondary one plotted against the
 * right hand value axis.
 */
public class AxisGroup
{
	final boolean m_bPrimary;
	final ChartAxis m_xAxis;
	final ChartAxis m_yAxis;
	final ChartAxis m_zAxis;
	final ChartPlot m_plot;

	AxisGroup(ChartModel chart, ChartPlot plot, boolean primary)
	{
		m_bPrimary = primary;
		m_plot = plot;
		// All three axes always exist, whether the chart uses them or not.
		m_xAxis = new ChartAxis(chart, (short) 0);
		m_yAxis = new ChartAxis(chart, (short) 1);
		m_zAxis = new ChartAxis(chart, (short) 2);
	}

	public boolean isPrimary()
	{
		return m_bPrimary;
	}

	public ChartAxis getXAxisImpl()
	{
		return m_xAxis;
	}

	public ChartAxis getYAxisImpl()
	{
		return m_yAxis;
	}

	public ChartAxis getZAxisImpl()
	{
		return m_zAxis;
	}

	/**
	 * Only a 3-D chart has a series axis.
	 */
	public boolean usesZAxis()
	{
		// A 2-D plot never uses the Z axis, even though it is built.
		return m_plot.do3Dimensional();
	}
}
