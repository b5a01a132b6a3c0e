package B;

/**
 * The data a chart shows: the series of a range (R.RangeChartData) or of a pivot table (R.PivotChartData). The chart gets
 * it from its client.
 */
public interface ChartDataSource
{
	int getSeriesCount();

	/**
	 * The values of dimension dim of a series in one row: 0 its name, 1 its values, 2 its
	 * categories or X values, 3 its bubble sizes; none when it has no such dimension.
	 */
	BI.ArrayValue getValues(int series, int dim);

	String getTitle();

	String getAxisTitle(short axis, int axisGroup);
}
