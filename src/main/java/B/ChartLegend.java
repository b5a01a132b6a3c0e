package B;

/**
 * The legend of a chart: an entry per series, or per point when the chart varies colours by
 * point (pie, doughnut). Placement 0 bottom, 1 top right corner, 2 top, 3 right, 4 left.
 */
public class ChartLegend extends ChartText
{
	boolean m_bVisible = true;
	/**
	 * Starts at 3, which the placement list above gives as the right side.
	 */
	short m_placement = 3;
	final BI.ObjectArray m_items = new BI.ObjectArray(LegendEntry.class);

	ChartLegend(ChartModel chart)
	{
		super(chart);
	}

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public short getPlacement()
	{
		return m_placement;
	}

	public int getItemCount()
	{
		return m_items.getSize();
	}

	/**
	 * i must be below getItemCount(); the cast holds because the array only takes LegendEntry
	 * objects.
	 */
	public LegendEntry getItemImpl(int i)
	{
		return (LegendEntry) m_items.getObject(i);
	}

	/**
	 * One entry for each of count series or points; entries already there keep their settings.
	 */
	void setItemCount(int count)
	{
		// New entries go on the end and shrinking cuts the tail, so entry i keeps its settings
		// while i stays below count; a count of 0 empties the legend.
		while (m_items.getSize() < count)
			m_items.add(new LegendEntry());
		if (m_items.getSize() > count)
			m_items.setSize(count, true);
	}
}
