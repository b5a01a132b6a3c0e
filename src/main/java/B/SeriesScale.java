package B;

/**
 * The labels and ticks of a category or series axis: every how many categories a label and a
 * tick stand, and the labels' distance from the axis (-1 unset).
 */
public class SeriesScale extends AxisScale
{
	/**
	 * 1 puts a label at every category, 2 at every second one.
	 */
	int m_labelFrequency = 1;
	int m_tickFrequency = 1;
	int m_offset = -1;

	SeriesScale(short type)
	{
		super(type);
	}

	public int getTickLabelFrequency()
	{
		return m_labelFrequency;
	}

	public int getTickFrequency()
	{
		return m_tickFrequency;
	}

	public int getOffset()
	{
		return m_offset;
	}
}
