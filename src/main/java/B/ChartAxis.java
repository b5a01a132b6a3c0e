/*
 * An axis keeps one scale object of each kind, and getScale hands out the one its scale type
 * selects. The constructor derives the scale type, the vertical flag and the major gridline
 * setting from the axis type.
 */
package B;

/**
 * An axis of a chart: type 0 the category (X) axis, 1 the value (Y) axis, 2 the series (Z)
 * axis; its scale, line, gridlines, ticks, labels and title.
 */
public class ChartAxis
{
	final short m_type;
	boolean m_bVisible = true;
	boolean m_bVertical;
	final CategoryScale m_categoryScale = new CategoryScale();
	final SeriesScale m_seriesScale;
	final ValueScale m_valueScale = new ValueScale();
	final DateScale m_timeScale = new DateScale();
	// 0 category, 1 value, 2 date, 3 series
	short m_scaleType;
	final ChartLines m_majorGrid;
	final ChartLines m_minorGrid = new ChartLines(false);
	final ChartTitle m_title;
	final ChartText m_labels;
	final Tick m_majorTick = new Tick((short) 2);
	final Tick m_minorTick = new Tick((short) 0);
	final AreaFormat m_line = new AreaFormat();

	ChartAxis(ChartModel chart, short type)
	{
		m_type = type;
		// Axis type 1 gives scale type 1, type 2 gives 3, and any other type gives 0.
		m_scaleType = (short) (type == 1 ? 1 : type == 2 ? 3 : 0);
		m_seriesScale = new SeriesScale(m_scaleType);
		m_bVertical = type == 1;
		// The argument is true only for the value axis, type 1.
		m_majorGrid = new ChartLines(type == 1);
		m_title = new ChartTitle(chart);
		m_labels = new ChartText(chart);
	}

	public short getType()
	{
		return m_type;
	}

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public boolean isVertical()
	{
		return m_bVertical;
	}

	public AxisScale getScale()
	{
		// The constructor never sets scale type 2, and any value other than 1, 2 or 3 falls back
		// to the category scale.
		switch (m_scaleType)
		{
			case 1:
				return m_valueScale;
			case 2:
				return m_timeScale;
			case 3:
				return m_seriesScale;
			default:
				return m_categoryScale;
		}
	}

	public CategoryScale getCategoryScaleImpl()
	{
		return m_categoryScale;
	}

	public SeriesScale getSeriesScale()
	{
		return m_seriesScale;
	}

	public ValueScale getValueScaleImpl()
	{
		return m_valueScale;
	}

	public DateScale getTimeScaleImpl()
	{
		return m_timeScale;
	}

	public ChartLines getMajorGrid()
	{
		return m_majorGrid;
	}

	public ChartLines getMinorGrid()
	{
		return m_minorGrid;
	}

	public ChartTitle getTitle()
	{
		return m_title;
	}

	public ChartText getLabels()
	{
		return m_labels;
	}

	public Tick getMajorTick()
	{
		return m_majorTick;
	}

	public Tick getMinorTick()
	{
		return m_minorTick;
	}

	public AreaFormat getRWLine()
	{
		return m_line;
	}

	/**
	 * Tick marks: style 0 none, 1 inside, 2 outside, 3 across; labels 0 none, 1 low, 2 high,
	 * 3 next to the axis.
	 */
	public static class Tick
	{
		final short m_defaultStyle;
		short m_style;
		short m_labelPosition = 3;

		Tick(short style)
		{
			// The starting style is kept, so isDefaultStyle reports any later change; major ticks
			// start at 2 and minor ticks at 0.
			m_defaultStyle = m_style = style;
		}

		public boolean isDefaultStyle()
		{
			return m_style == m_defaultStyle;
		}

		public short getStyle()
		{
			return m_style;
		}

		public short getLabelPosition()
		{
			return m_labelPosition;
		}
	}
}
