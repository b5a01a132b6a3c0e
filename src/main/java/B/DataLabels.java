package B;

/**
 * The data labels of a series or of one point: their text element and their style.
 */
public class DataLabels
{
	final ChartModel m_chart;
	ChartText m_label;
	Style m_style;
	/**
	 * Leader lines always exist; the label and the style are made only on demand.
	 */
	final ChartLines m_leaderLines = new ChartLines(false);

	DataLabels(ChartModel chart)
	{
		m_chart = chart;
	}

	public boolean hasLabel()
	{
		return m_label != null;
	}

	public boolean hasStyle()
	{
		return m_style != null;
	}

	public ChartText getLabelImpl()
	{
		// Made on first request and kept from then on; hasLabel asks without making one.
		if (m_label == null)
			m_label = new ChartText(m_chart);
		return m_label;
	}

	public Style getStyleImpl()
	{
		if (m_style == null)
			m_style = new Style();
		return m_style;
	}

	public ChartLines getLeaderLines()
	{
		return m_leaderLines;
	}

	/**
	 * What a label shows: m_sType bits 1 series name, 2 category, 4 value, 8 percent, 0x10 bubble
	 * size; 0 no label. Position 1 outside end .. 9 best fit, 0 default.
	 */
	public static class Style
	{
		/**
		 * Bits combine: 4 | 8 = 12 shows the value and the percent.
		 */
		public short m_sType;
		public String m_separator;
		short m_position;
		// false when the label has text of its own
		boolean m_bAutoText = true;

		public short getPosition()
		{
			return m_position;
		}

		public boolean isAutoText()
		{
			return m_bAutoText;
		}
	}
}
