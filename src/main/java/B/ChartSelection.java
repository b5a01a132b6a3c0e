package B;

/**
 * The selection of a chart's view: the point being hit-tested, the element found there, and in
 * API mode the item the program asked to select.
 */
public class ChartSelection
{
	public int m_x;
	public int m_y;
	ChartElementView m_selected;
	Object m_apiItem;
	boolean m_bAPIMode;

	public boolean isAPIMode()
	{
		return m_bAPIMode;
	}

	/**
	 * In API mode: selects the chart when it is the item asked for, and says so.
	 */
	public boolean checkAPISelection(ChartPainter chart)
	{
		// Identity, not equals: only the very object the program asked for matches.
		if (m_apiItem != chart.getSelectedItem())
			return false;
		// The painter itself becomes the selection, so getCurSelectedType then asks the painter.
		m_selected = chart;
		return true;
	}

	/**
	 * The type of the selected element (1 the chart area, 2 the plot, 3 the title, 4 the legend),
	 * 0 for none.
	 */
	public short getCurSelectedType()
	{
		return m_selected != null ? m_selected.getSelectedType() : 0;
	}

	public ChartElementView getSelected()
	{
		return m_selected;
	}

	/**
	 * The model item of the selected element.
	 */
	public Object getSelectedItem()
	{
		return m_selected != null ? m_selected.getSelectedItem() : null;
	}

	/**
	 * Adds the bounds of element e to region r.
	 */
	public static void addBounds(O.Region r, ChartElementView e)
	{
		// The region gets the element's bounds as they are now; a later move does not update it.
		r.add(new O.Bounds(e.x, e.y, e.width, e.height));
	}
}
