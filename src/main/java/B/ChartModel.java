package B;

/**
 * The chart model: its type, its size in twips and its text font. Its client (ChartClient) holds the data
 * it shows; ChartPainter paints it.
 */
public class ChartModel extends M.ViewModel
{
	// the size a chart sheet's chart takes when it does not size with the window: 6 by 4 inches
	static final int DEFAULT_WIDTH = 8640;
	/**
	 * At 1440 twips per inch, 8640 / 1440 = 6 and 5760 / 1440 = 4.
	 */
	static final int DEFAULT_HEIGHT = 5760;

	private final ChartClient client;
	private short chartType;
	private int twipsWidth = DEFAULT_WIDTH;
	private int twipsHeight = DEFAULT_HEIGHT;
	private O.TextFont font;
	// the chart area
	public final ChartText m_label = new ChartText(this);
	private final ChartTitle title = new ChartTitle(this);
	private final ChartLegend legend = new ChartLegend(this);
	private final ChartPlot plot = new ChartPlot(this);
	private final ChartFeatures extendedFeatures = new ChartFeatures();
	private final ChartPageSetup printInfo = new ChartPageSetup();
	private boolean antialiasing = true;
	private boolean autoLayout = true;
	private boolean pivotFieldsDisplayed;
	// empty cells: 0 gaps, 1 zero, 2 lines across
	private short plotEmptyValuesType;
	// read from a file and written back as they were
	private String pivotSourceText;
	private String pivotFmtsText;
	private Object pivotSource;
	private String userShapeRel;

	public ChartModel(ChartClient client)
	{
		this.client = client;
		// The chart area's fill and line are fixed here in the constructor, before any file or
		// init sets the rest.
		m_label.m_fill = new O.FillFormat(false, false, -1, 1, 1, null);
		m_label.m_line = new O.ShapeLine(false, false, 23, 1, 9525);
		// The title gets its own font object, so the height and bold set below leave the font it
		// was made from unchanged.
		title.m_font = new O.TextFont(title.getFont());
		title.m_font.m_nHeight = 280;
		title.m_font.m_bBold = true;
	}

	/**
	 * Sets up a chart in the client's group. A new chart (newChart) also gets the default type
	 * (0, columns), size and font; a chart being read gets them from the file.
	 */
	public void init(boolean newChart)
	{
		// The group is set in both cases. A chart being read keeps its type, size and font as they
		// are, for the file to fill in.
		setGroup(client.getGroup());
		if (newChart)
		{
			chartType = 0;
			setTwipsDimensionsDefault();
			font = client.makeFont(client.getDefaultFont());
		}
	}

	/**
	 * Takes type, size and font of source; the font becomes the client book's own.
	 */
	protected void copyFields(BI.Copyable source, BI.CopyContext info)
	{
		super.copyFields(source, info);
		ChartModel src = (ChartModel) source;
		chartType = src.chartType;
		twipsWidth = src.twipsWidth;
		twipsHeight = src.twipsHeight;
		// A null font stays null, so getFont falls back to the client's default font.
		font = src.font != null ? client.makeFont(src.font) : null;
	}

	/**
	 * 0 column, 1 line, 2 and 3 area, 4 bar, 5 radar, 6 pie, 7 doughnut, 8 scatter, 9 bubble,
	 * 10 bar of pie.
	 */
	public short getChartType()
	{
		return chartType;
	}

	public void setChartType(short type)
	{
		// The client is only told of a real change; setting the same type again does nothing.
		if (chartType != type)
		{
			chartType = type;
			client.modified();
		}
	}

	/**
	 * Scatter and bubble charts plot their categories as X values.
	 */
	public boolean isXValueScale()
	{
		return chartType == 8 || chartType == 9;
	}

	/**
	 * Only a bubble chart has a size value for each point.
	 */
	public boolean usesSizeValues()
	{
		return chartType == 9;
	}

	public O.Bounds getTwipsCoordinates()
	{
		return new O.Bounds(0, 0, twipsWidth, twipsHeight);
	}

	public void setTwipsDimensions(int width, int height)
	{
		// This does not notify the client; layout calls it on every pass with the view's current
		// size.
		twipsWidth = width;
		twipsHeight = height;
	}

	public void setTwipsDimensionsDefault()
	{
		twipsWidth = DEFAULT_WIDTH;
		twipsHeight = DEFAULT_HEIGHT;
	}

	/**
	 * The data the chart shows changed: its views must lay it out and paint it again.
	 */
	public void invalidateData()
	{
		client.modified();
	}

	public void setFontsAsUsed()
	{
		if (font != null)
			font.setUsed();
	}

	/**
	 * The chart's text font, else the client's default.
	 */
	O.TextFont getFont()
	{
		// Never null as long as the client has a default font.
		return font != null ? font : client.getDefaultFont();
	}

	public ChartText getLabel()
	{
		return m_label;
	}

	public ChartTitle getTitle()
	{
		return title;
	}

	public ChartLegend getLegend()
	{
		return legend;
	}

	public ChartPlot getPlot()
	{
		return plot;
	}

	public ChartFeatures getExtendedFeatures()
	{
		return extendedFeatures;
	}

	public ChartPageSetup getPrintInfo()
	{
		return printInfo;
	}

	/**
	 * The format of the chart area.
	 */
	public ChartElementFormat getFormat()
	{
		return new ChartElementFormat(m_label.m_fill, m_label.m_line);
	}

	public void setFormat(ChartElementFormat format)
	{
		m_label.m_fill = format.m_fill;
		m_label.m_line = format.m_line;
		client.modified();
	}

	/**
	 * The pivot table of a pivot chart; null for a chart of ranges.
	 */
	public ChartPivotTable getPivotGraph()
	{
		// pivotSource may hold another kind of object; only a ChartPivotTable is returned,
		// anything else gives null.
		return pivotSource instanceof ChartPivotTable ? (ChartPivotTable) pivotSource : null;
	}

	public Object getPivotSource()
	{
		return pivotSource;
	}

	public String getPivotSourceText()
	{
		return pivotSourceText;
	}

	public String getPivotFmtsText()
	{
		return pivotFmtsText;
	}

	public String getUserShapeRel()
	{
		return userShapeRel;
	}

	public short getPlotEmptyValuesType()
	{
		return plotEmptyValuesType;
	}

	public boolean isPlotVisibleValuesOnly()
	{
		return client.isPlotVisibleValuesOnly();
	}

	public boolean isAntialiasing()
	{
		return antialiasing;
	}

	public boolean isAutoLayout()
	{
		return autoLayout;
	}

	public boolean isPivotFieldsDisplayed()
	{
		return pivotFieldsDisplayed;
	}

	/**
	 * Pie, doughnut and bar of pie have no axes; radar has polar ones.
	 */
	public boolean usesAxes()
	{
		return chartType != 6 && chartType != 7 && chartType != 10;
	}

	public boolean usesAxesPolar()
	{
		return chartType == 5;
	}

	/**
	 * Reads the data again; 1 when there is something to plot, 0 when no series has a number.
	 */
	public short validateData()
	{
		// The data is read again on every call; ChartPainter.paint calls this on every paint and
		// hit test.
		return (short) (readData() ? 1 : 0);
	}

	/**
	 * The model as the file writes it: the series and titles of the current data.
	 */
	public void prepareForFile()
	{
		readData();
	}

	/**
	 * Makes a series for each series of the client's data, with its name, values and categories,
	 * and takes the titles. Series already there keep their formats. Whether a value is a number.
	 */
	boolean readData()
	{
		boolean numbers = false;
		ChartDataSource data = client.getDataSource();
		ChartGroup group = plot.getGroup();
		BI.Group g = getGroup();
		// Without a data source the count is 0 and every series is removed.
		int count = data != null ? data.getSeriesCount() : 0;
		// Shrinking first and then appending means series i keeps its format for as long as i
		// stays below count.
		if (group.m_series.getSize() > count)
			group.m_series.setSize(count, true);
		for (int i = group.m_series.getSize(); i < count; i++)
			group.m_series.add(new ChartSeries(this, i));
		for (int i = 0; i < count; i++)
		{
			ChartSeries series = group.getSeries(i);
			BI.ArrayValue values = data.getValues(i, 1);
			BI.ArrayValue categories = data.getValues(i, 2);
			BI.ArrayValue name = data.getValues(i, 0);
			// Only row 0 is read. A values array with no rows gives an empty series.
			int n = values.getRowCount() > 0 ? values.getColCount() : 0;
			series.m_values = new double[n];
			series.m_categories = new String[n];
			for (int j = 0; j < n; j++)
			{
				BI.CellValue v = values.getValue(0, j);
				// Non-numbers are plotted as 0, but they do not count towards the result.
				series.m_values[j] = v.isNumber() ? v.m_nNumber : 0;
				numbers |= v.isNumber();
				// A missing category falls back to the point's 1-based position; for example, the
				// third point becomes "3".
				series.m_categories[j] = categories.getRowCount() > 0 && j < categories.getColCount()
						? text(categories.getValue(0, j), g) : Integer.toString(j + 1);
			}
			// A missing name becomes "Series" plus the 1-based index; for example, the first
			// series becomes "Series1".
			series.m_name = name.getRowCount() > 0 && name.getColCount() > 0 ? text(name.getValue(0, 0), g)
					: "Series" + (i + 1);
		}
		// Colours vary by point exactly when the type has no axes (pie, doughnut, bar of pie).
		group.m_bVaryColors = !usesAxes();
		// When colours vary by point, the legend has one entry per point of the first series;
		// otherwise it has one per series. With no series it is empty.
		legend.setItemCount(group.m_bVaryColors ? (count > 0 ? group.getSeries(0).m_values.length : 0) : count);
		title.m_text = data != null ? data.getTitle() : null;
		AxisGroup axes = plot.getAxesImpl(0);
		// Axis 0 is x, 1 is y and 2 is z. Without a data source their titles are set to null.
		for (short axis = 0; axis < 3; axis++)
		{
			ChartAxis d = axis == 0 ? axes.m_xAxis : axis == 1 ? axes.m_yAxis : axes.m_zAxis;
			d.m_title.m_text = data != null ? data.getAxisTitle(axis, 0) : null;
		}
		// True when any value of any series is a number.
		return numbers;
	}

	private static String text(BI.CellValue value, BI.Group group)
	{
		BI.TextBuffer text = new BI.TextBuffer();
		value.getText(text, group);
		return text.toString();
	}
}
