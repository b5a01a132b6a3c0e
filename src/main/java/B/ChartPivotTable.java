package B;

/**
 * The pivot table a pivot chart shows.
 */
public class ChartPivotTable
{
}
