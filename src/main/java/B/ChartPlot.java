package B;

/**
 * The plot of a chart: its area (m_label), its axis groups and the groups of series plotted in
 * them, and for a 3-D chart its view, floor and walls.
 */
public class ChartPlot
{
	final ChartModel m_chart;
	public final ChartText m_label;
	final BI.ObjectArray m_axes = new BI.ObjectArray(AxisGroup.class);
	final BI.ObjectArray m_groups = new BI.ObjectArray(ChartGroup.class);
	boolean m_b3D;
	final View3D m_threed = new View3D();
	final SurfaceFormat m_floor = new SurfaceFormat();
	final SurfaceFormat m_walls = new SurfaceFormat();

	ChartPlot(ChartModel chart)
	{
		m_chart = chart;
		m_label = new ChartText(chart);
		// The first axis group and a chart group on it are made here, so getGroup and
		// getAxesImpl(0) work on a new plot.
		AxisGroup axes = new AxisGroup(chart, this, true);
		m_axes.add(axes);
		m_groups.add(new ChartGroup(chart, this, axes));
	}

	public boolean do3Dimensional()
	{
		return m_b3D;
	}

	/**
	 * withEmpty: also the groups that have no series.
	 */
	public BI.ObjectArray getPlotGroups(boolean withEmpty)
	{
		// The filtered list is new on each call, but with withEmpty the plot's own list comes
		// back, so changing it changes the plot.
		if (withEmpty)
			return m_groups;
		BI.ObjectArray groups = new BI.ObjectArray(ChartGroup.class);
		for (int i = 0; i < m_groups.getSize(); i++)
			if (((ChartGroup) m_groups.getObject(i)).getSeriesCount() > 0)
				groups.add(m_groups.getObject(i));
		return groups;
	}

	/**
	 * The constructor always adds one group, so index 0 is there from the start.
	 */
	ChartGroup getGroup()
	{
		return (ChartGroup) m_groups.getObject(0);
	}

	public int getAxesCount()
	{
		return m_axes.getSize();
	}

	public AxisGroup getAxesImpl(int i)
	{
		return (AxisGroup) m_axes.getObject(i);
	}

	public View3D getThreed()
	{
		return m_threed;
	}

	public SurfaceFormat getFloor()
	{
		return m_floor;
	}

	public SurfaceFormat getWalls()
	{
		return m_walls;
	}
}
