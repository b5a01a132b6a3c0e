package R;

/**
 * The data of a pivot chart: the pivot table it is made from gives its series, so it has no
 * formulas of its own and no selection makes it.
 */
public class PivotChartData extends ChartData
{
	PivotChartData(ChartObject chart)
	{
		super(chart);
	}

	protected PivotChartData(PivotChartData source, BI.CopyContext info)
	{
		super(source, info);
	}

	protected BI.InstanceCopyable newCopy(BI.CopyContext info)
	{
		return new PivotChartData(this, info);
	}

	public short getType()
	{
		return 1;
	}

	/**
	 * A pivot chart made here has no pivot table to take series from.
	 */
	public int getSeriesCount()
	{
		return 0;
	}

	public BI.ArrayValue getValues(int series, int dim)
	{
		return new BI.ArrayValue();
	}

	FormulaSource getFormulaSource(int i)
	{
		// Null for every index, since the formula count is 0.
		return null;
	}

	int getFormulaCount()
	{
		return 0;
	}

	/**
	 * Empty: no selection changes a pivot chart's data.
	 */
	void parseSelection(PaneSelection ranges)
	{
	}
}
