package B;

/**
 * The client of a chart: the drawing object that holds it (R.ChartObject). It gives the chart its group
 * and fonts and is told when the chart changed.
 */
public interface ChartClient
{
	BI.Group getGroup();

	O.TextFont getDefaultFont();

	/**
	 * The book's shared font equal to newFont.
	 */
	O.TextFont makeFont(O.TextFont newFont);

	void modified();

	ChartDataSource getDataSource();

	boolean isDrawingClient();

	boolean isPlotVisibleValuesOnly();

	/**
	 * Takes the chart out of the drawing that holds it.
	 */
	void deleteChart();
}
