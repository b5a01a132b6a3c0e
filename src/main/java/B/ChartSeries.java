package B;

/**
 * A series of a chart: its place, name, values, categories and format. Its values are read from
 * the chart's data source when the chart lays out.
 */
public class ChartSeries
{
	final ChartModel m_chart;
	final int m_index;
	String m_name;
	double[] m_values = new double[0];
	String[] m_categories = new String[0];
	final AreaFormat m_backDrop = new AreaFormat();
	public final ChartMarker m_marker = new ChartMarker();
	final DataLabels m_dataLabel;
	final BI.ObjectArray m_points = new BI.ObjectArray(DataPoint.class);
	final BI.ObjectArray m_trendLines = new BI.ObjectArray(TrendLine.class);
	/**
	 * Four directions, indexed as getErrorBarsImpl says.
	 */
	final ErrorBars[] m_errorBars = { new ErrorBars(), new ErrorBars(), new ErrorBars(), new ErrorBars() };
	boolean m_bInvertNegative;
	int m_explosion;
	short m_shape;

	ChartSeries(ChartModel chart, int index)
	{
		m_chart = chart;
		m_index = index;
		m_dataLabel = new DataLabels(chart);
		// A new series gets the fill colour of its index, the same one the legend key draws for
		// it.
		m_backDrop.m_fill = new O.FillFormat(false, false, -1, colorOf(index), 1, null);
	}

	/**
	 * The colour of series or point i: the chart colours of the palette, 24 on.
	 */
	static int colorOf(int i)
	{
		// Colours repeat every 16 series: 0 gives 24, 15 gives 39, 16 gives 24 again. For i of 0
		// or more the result is always 24 to 39.
		return 24 + i % 16;
	}

	public int getIndex()
	{
		return m_index;
	}

	public int getDisplayOrder()
	{
		// Series are shown in the order of their index.
		return m_index;
	}

	public short getType()
	{
		return m_chart.getChartType();
	}

	public String getName()
	{
		return m_name;
	}

	public AreaFormat getBackDrop()
	{
		return m_backDrop;
	}

	public boolean isDefaultMarker()
	{
		return m_marker.m_marker.m_bAuto;
	}

	public boolean isInvertNegative()
	{
		return m_bInvertNegative;
	}

	public boolean isDefaultExplosion()
	{
		return m_explosion == 0;
	}

	public int getExplosion()
	{
		return m_explosion;
	}

	public int getDataPointCount()
	{
		// The count follows the values read at layout; before that it is 0.
		return m_values.length;
	}

	/**
	 * The point's own format, or a new one that is not kept when it has none.
	 */
	public DataPoint getDataPoint(int i)
	{
		// A point past the list, or one with a null entry, gets a fresh default. Changes to it are
		// lost, so use getDataPointImpl to keep them.
		DataPoint point = i < m_points.getSize() ? (DataPoint) m_points.getObject(i) : null;
		return point != null ? point : new DataPoint(m_chart);
	}

	/**
	 * The point's own format, made when it has none yet.
	 */
	public DataPoint getDataPointImpl(int i)
	{
		// Pads with nulls up to i so that setObject(i) is in range; the points before i keep no
		// format of their own.
		while (m_points.getSize() <= i)
			m_points.add(null);
		DataPoint point = (DataPoint) m_points.getObject(i);
		if (point == null)
			m_points.setObject(i, point = new DataPoint(m_chart));
		return point;
	}

	public DataLabels getDataLabel()
	{
		return m_dataLabel;
	}

	public int getTrendLineCount()
	{
		return m_trendLines.getSize();
	}

	public TrendLine getTrendLineImpl(int i)
	{
		return (TrendLine) m_trendLines.getObject(i);
	}

	/**
	 * 0 and 1 the X bars up and down, 2 and 3 the Y bars.
	 */
	public ErrorBars getErrorBarsImpl(int i)
	{
		return m_errorBars[i];
	}

	public boolean isCylinder()
	{
		// Bit 1 is the cylinder, bit 2 the pyramid; both can be set at once.
		return (m_shape & 1) != 0;
	}

	public boolean isPyramid()
	{
		return (m_shape & 2) != 0;
	}
}
