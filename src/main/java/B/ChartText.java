package B;

/**
 * A text element of a chart (the chart area, a title, the legend, axis and data labels): its
 * text, font, colour, layout, number format and location.
 */
public class ChartText extends AreaFormat
{
	final ChartModel m_chart;
	String m_text;
	O.TextFont m_font;
	int m_fontColor = 64;
	final O.TextStyle m_textStyle = new O.TextStyle();
	final ChartLocation m_location = new ChartLocation();
	public BI.ValueFormat m_valueFormat;
	public boolean m_bValueFormatLinked = true;

	ChartText(ChartModel chart)
	{
		m_chart = chart;
	}

	public String getText()
	{
		return m_text;
	}

	/**
	 * Its own font, else the chart's.
	 */
	public O.TextFont getFont()
	{
		// Read on each call, so a later change to the chart's font shows on every text without a
		// font of its own.
		return m_font != null ? m_font : m_chart.getFont();
	}

	public int getFontColorIndex()
	{
		return m_fontColor;
	}

	public O.TextStyle getTextStyle()
	{
		return m_textStyle;
	}

	public boolean isAutoWordWrap()
	{
		// Word wrap is always on and character wrap always off, whatever the element.
		return true;
	}

	public boolean isAllowCharacterWrap()
	{
		return false;
	}

	public ChartLocation getLocation()
	{
		return m_location;
	}

	/**
	 * Whether the element has a location of its own (not automatic).
	 */
	public boolean checkLocation()
	{
		// True only when the location is not automatic.
		return !m_location.m_bAuto;
	}

	public void clearLocation()
	{
		// Only the flag changes; the stored coordinates stay but are no longer used.
		m_location.m_bAuto = true;
	}

	/**
	 * forPlot: the plot's default is no fill and no line, other elements' automatic ones.
	 */
	public boolean isDefaultBackDropFormat(boolean forPlot)
	{
		return m_fill.isAuto() && m_line.isAuto();
	}

	public boolean isDefaultValueFormat()
	{
		return m_valueFormat == null;
	}

	public BI.Group getGroup()
	{
		return m_chart.getGroup();
	}
}
