/*
 * Holds the settings of one group of series in a plot, bound at construction to its chart model,
 * plot and axis group. The chart type and 3-D state are not stored here: getType and
 * do3Dimensional ask the model and plot, so a group always agrees with them. ChartModel.readData
 * fills the series list and sets the vary-colours flag. The remaining fields carry type options
 * with their defaults and are only read through getters here.
 */
package B;

/**
 * A group of series plotted the same way on one axis group: its chart type (as ChartModel's), its
 * series and the options of its type.
 */
public class ChartGroup
{
	final ChartModel m_chart;
	final ChartPlot m_plot;
	final AxisGroup m_axes;
	/**
	 * Holds one ChartSeries per series of the data source; ChartModel.readData trims it to the
	 * data's count and appends new series, so kept series keep their formats. getSeries casts, and
	 * its index must be below getSeriesCount.
	 */
	final BI.ObjectArray m_series = new BI.ObjectArray(ChartSeries.class);
	boolean m_bStacked;
	boolean m_bPercent;
	/**
	 * ChartModel.readData sets this to true for the types without axes (6, 7 and 10), so the
	 * legend gets one entry per point instead of per series.
	 */
	boolean m_bVaryColors;
	int m_gapWidth = 150;
	int m_gapDepth = 150;
	int m_barGapRatio;
	int m_startAngle;
	int m_doughnutPercent = 50;
	int m_bubbleSize = 100;
	boolean m_bUpDownBars;
	final UpDownBars m_upBars = new UpDownBars();
	final UpDownBars m_downBars = new UpDownBars();
	final ChartLines m_seriesLines = new ChartLines(false);
	final ChartLines m_dropLines = new ChartLines(false);
	final ChartLines m_highLowLines = new ChartLines(false);
	// bar of pie: split by position (0), value (1), percent (2) or custom (3)
	boolean m_bAutoSplit = true;
	boolean m_bBarOfPie;
	short m_splitType;
	int m_splitPosition = 2;
	double m_splitValue;
	int m_splitPercent = 10;
	int m_secondSize = 75;
	/**
	 * Holds one bit per point index; isCustomSplit is false for any point whose bit was never set,
	 * including indices past the set bits.
	 */
	final java.util.BitSet m_customSplit = new java.util.BitSet();

	ChartGroup(ChartModel chart, ChartPlot plot, AxisGroup axes)
	{
		m_chart = chart;
		m_plot = plot;
		m_axes = axes;
	}

	public short getType()
	{
		return m_chart.getChartType();
	}

	public boolean do3Dimensional()
	{
		return m_plot.do3Dimensional();
	}

	/**
	 * A line group in percent is a stock chart.
	 */
	public boolean doPercent()
	{
		// Reads the same field as isPercent, so the two never differ.
		return m_bPercent;
	}

	public boolean isStacked()
	{
		return m_bStacked;
	}

	public boolean isPercent()
	{
		return m_bPercent;
	}

	public boolean isClustered()
	{
		// The negation of the stacked flag, so a group is always either clustered or stacked,
		// never both or neither.
		return !m_bStacked;
	}

	public boolean isVaryColors()
	{
		return m_bVaryColors;
	}

	public AxisGroup getAxes()
	{
		return m_axes;
	}

	public int getSeriesCount()
	{
		return m_series.getSize();
	}

	public ChartSeries getSeries(int i)
	{
		return (ChartSeries) m_series.getObject(i);
	}

	public int getGapWidth()
	{
		return m_gapWidth;
	}

	public int getGapDepth()
	{
		return m_gapDepth;
	}

	public int getBarGapRatio()
	{
		return m_barGapRatio;
	}

	public int getStartAngle()
	{
		return m_startAngle;
	}

	public int getDoughnutPercent()
	{
		return m_doughnutPercent;
	}

	public int getBubbleSize()
	{
		return m_bubbleSize;
	}

	public boolean isUpDownBarsVisible()
	{
		return m_bUpDownBars;
	}

	public UpDownBars getStockUpBars()
	{
		return m_upBars;
	}

	public UpDownBars getStockDownBars()
	{
		return m_downBars;
	}

	public ChartLines getSeriesLines()
	{
		return m_seriesLines;
	}

	public ChartLines getStockDropLines()
	{
		return m_dropLines;
	}

	public ChartLines getStockHighLowLines()
	{
		return m_highLowLines;
	}

	public boolean isBOPPOPAutoSplit()
	{
		return m_bAutoSplit;
	}

	public boolean isBOPPOPTypeBar()
	{
		return m_bBarOfPie;
	}

	public short getBOPPOPSplitType()
	{
		return m_splitType;
	}

	public int getBOPPOPSplitPosition()
	{
		return m_splitPosition;
	}

	public double getBOPPOPSplitValue()
	{
		return m_splitValue;
	}

	public int getBOPPOPSplitPercent()
	{
		return m_splitPercent;
	}

	public int getBOPPOPSizePercent()
	{
		return m_secondSize;
	}

	public boolean isCustomSplit(int point)
	{
		return m_customSplit.get(point);
	}
}
