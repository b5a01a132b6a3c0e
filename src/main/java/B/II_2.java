package B;

/**
 * The chart model: its type, its size in twips and its text font. Its client (XC) holds the data
 * it shows; DB paints it.
 */
public class II_2 extends M.W_2
{
	// the size a chart sheet's chart takes when it does not size with the window: 6 by 4 inches
	static final int DEFAULT_WIDTH = 8640;
	static final int DEFAULT_HEIGHT = 5760;

	private final XC client;
	private short chartType;
	private int twipsWidth = DEFAULT_WIDTH;
	private int twipsHeight = DEFAULT_HEIGHT;
	private O.T_2 font;

	public II_2(XC client)
	{
		this.client = client;
	}

	/**
	 * Sets up a chart in the client's group. A new chart (newChart) also gets the default type
	 * (0, columns), size and font; a chart being read gets them from the file.
	 */
	public void init(boolean newChart)
	{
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
	protected void Z(BI.II_2 source, BI.EI_2 info)
	{
		super.Z(source, info);
		II_2 src = (II_2) source;
		chartType = src.chartType;
		twipsWidth = src.twipsWidth;
		twipsHeight = src.twipsHeight;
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

	public O.QZ getTwipsCoordinates()
	{
		return new O.QZ(0, 0, twipsWidth, twipsHeight);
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
}
