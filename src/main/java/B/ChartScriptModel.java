package B;

import com.mirafen.CellException;

/**
 * The scripting model of a chart: each call holds the lock of its group.
 */
public class ChartScriptModel
{
	private final ChartModel chart;
	private final BI.Group group;

	/**
	 * group: the group whose lock guards the calls; null for the chart's own.
	 */
	public ChartScriptModel(ChartModel chart, BI.Group group)
	{
		this.chart = chart;
		this.group = group;
	}

	/**
	 * Resolved on every call, so with no group of its own this follows the chart's current group.
	 */
	private BI.Group lockGroup()
	{
		return group != null ? group : chart.getGroup();
	}

	public short getChartType()
	{
		BI.Group g = lockGroup();
		// The lock is taken before try, so a getLock that throws never leads to a release of a
		// lock not held.
		g.getLock();
		try
		{
			return chart.getChartType();
		}
		finally
		{
			g.releaseLock();
		}
	}

	/**
	 * type is one of the types of ChartModel.getChartType; another one throws BI.InvalidStateException.
	 */
	public void setChartType(short type) throws CellException
	{
		BI.Group g = lockGroup();
		g.getLock();
		try
		{
			// Only 0 to 10 pass; the check runs under the lock and before the chart is touched.
			if (type < 0 || type > 10)
				throw new BI.InvalidStateException();
			chart.setChartType(type);
		}
		finally
		{
			g.releaseLock();
		}
	}

	public boolean do3Dimensional()
	{
		BI.Group g = lockGroup();
		g.getLock();
		try
		{
			return chart.getPlot().do3Dimensional();
		}
		finally
		{
			g.releaseLock();
		}
	}

	public boolean isPlotVisibleValuesOnly()
	{
		BI.Group g = lockGroup();
		g.getLock();
		try
		{
			return chart.isPlotVisibleValuesOnly();
		}
		finally
		{
			g.releaseLock();
		}
	}

	public short getPlotEmptyValuesType()
	{
		BI.Group g = lockGroup();
		g.getLock();
		try
		{
			return chart.getPlotEmptyValuesType();
		}
		finally
		{
			g.releaseLock();
		}
	}
}
