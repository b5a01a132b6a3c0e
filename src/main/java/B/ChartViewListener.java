package B;

/**
 * Told of what the user does in a chart's view; the platform binding makes it (R.ViewPartFactory).
 */
public interface ChartViewListener
{
	/**
	 * The user selected element of view's chart, null for none.
	 */
	void selectionChanged(ChartView view, ChartElementView element);
}
