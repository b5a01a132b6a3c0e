package B;

/**
 * What a change of a chart needs: which parts to lay out again and which to repaint.
 */
public class ChartChange
{
	/**
	 * Bit flags to be ORed together. eInitPlot is tested only in layout and eTitle only in
	 * repaint. Example: new ChartChange(ePlot | eLegend, eChart) lays out plot and legend and
	 * repaints the whole chart.
	 */
	public static final int eInitPlot = 1, eChart = 2, ePlot = 4, eSeries = 8, eDataPoint = 16, eLegend = 32,
			eTitle = 64;

	private final int layout;
	private final int repaint;

	/**
	 * layout and repaint: sums of the e constants.
	 */
	public ChartChange(int layout, int repaint)
	{
		this.layout = layout;
		this.repaint = repaint;
	}

	public boolean isInitPlotLayout()
	{
		return (layout & eInitPlot) != 0;
	}

	public boolean isLayoutChart()
	{
		return (layout & eChart) != 0;
	}

	public boolean isLayoutPlot()
	{
		return (layout & ePlot) != 0;
	}

	public boolean isLayoutSeries()
	{
		return (layout & eSeries) != 0;
	}

	public boolean isLayoutDataPoint()
	{
		return (layout & eDataPoint) != 0;
	}

	public boolean isLayoutLegend()
	{
		return (layout & eLegend) != 0;
	}

	public boolean isRepaintChart()
	{
		return (repaint & eChart) != 0;
	}

	public boolean isRepaintPlot()
	{
		return (repaint & ePlot) != 0;
	}

	public boolean isRepaintSeries()
	{
		return (repaint & eSeries) != 0;
	}

	public boolean isRepaintDataPoint()
	{
		return (repaint & eDataPoint) != 0;
	}

	public boolean isRepaintLegend()
	{
		return (repaint & eLegend) != 0;
	}

	public boolean isRepaintTitle()
	{
		return (repaint & eTitle) != 0;
	}
}
