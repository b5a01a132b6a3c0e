package R;

import com.mirafen.CellException;

/**
 * The data of a chart (ChartObject): range data (RangeChartData, type 0) or pivot data (PivotChartData, type 1). It holds the
 * chart's title and axis titles, and the formulas the chart reads its values through.
 */
public abstract class ChartData extends BI.TrackedObject implements B.ChartDataSource
{
	ChartObject m_chart;
	String m_title;
	// [axis group][axis]: group 0 primary, 1 secondary; axis 0 category, 1 value, 2 series
	String[][] m_axisTitles = new String[2][3];

	ChartData(ChartObject chart)
	{
		m_chart = chart;
	}

	/**
	 * A copy belongs to the copy of the source's chart made in the same pass, else to the same
	 * chart.
	 */
	protected ChartData(ChartData source, BI.CopyContext info)
	{
		super(source, info);
		m_chart = source.m_chart.hasDstCopy(info) ? (ChartObject) source.m_chart.getDstCopy(info) : source.m_chart;
	}

	protected void copyFields(BI.Copyable source, BI.CopyContext info)
	{
		super.copyFields(source, info);
		ChartData src = (ChartData) source;
		m_title = src.m_title;
		// Each row is cloned so the copy and the source never share a title array.
		for (int i = 0; i < m_axisTitles.length; i++)
			m_axisTitles[i] = src.m_axisTitles[i].clone();
	}

	/**
	 * 0 for range data, 1 for pivot data.
	 */
	public abstract short getType();

	public String getTitle()
	{
		return m_title;
	}

	public void setTitle(String title)
	{
		m_title = title;
		// Every setter calls changed(), so views hear of each edit.
		changed();
	}

	/**
	 * null for an axis (0..2) or axis group (0..1) that does not exist.
	 */
	public String getAxisTitle(short axis, int axisGroup)
	{
		if (axisGroup < 0 || axisGroup > 1 || axis < 0 || axis > 2)
			return null;
		return m_axisTitles[axisGroup][axis];
	}

	/**
	 * Throws BI.InvalidStateException for an axis or axis group that does not exist, and for any axis of a chart
	 * type without axes (pie, doughnut, bar of pie).
	 */
	public void setAxisTitle(short axis, int axisGroup, String title) throws BI.InvalidStateException
	{
		// The chart type is read before the range check, so m_chart.getChart() must already exist.
		short type = m_chart.getChart().getChartType();
		if (axisGroup < 0 || axisGroup > 1 || axis < 0 || axis > 2 || type == 6 || type == 7 || type == 10)
			throw new BI.InvalidStateException();
		m_axisTitles[axisGroup][axis] = title;
		changed();
	}

	/**
	 * The formula container of formula i, 0 <= i < getFormulaCount().
	 */
	abstract FormulaSource getFormulaSource(int i);

	/**
	 * The number of formulas.
	 */
	abstract int getFormulaCount();

	ParsedFormula getFormula(int i)
	{
		FormulaSource container = getFormulaSource(i);
		// A missing container gives a null formula rather than an error.
		return container != null ? container.getFormula() : null;
	}

	/**
	 * The data source the chart shows: this data itself.
	 */
	B.ChartDataSource getDataSource()
	{
		return this;
	}

	/**
	 * Takes the data from the selected ranges.
	 */
	abstract void parseSelection(PaneSelection ranges);

	/**
	 * The cells behind the formulas changed.
	 */
	void recalc()
	{
		// There is nothing to recompute here; the chart reads the values again when it paints.
		valuesChanged();
	}

	/**
	 * The values must be read again: the chart lays out and paints them anew.
	 */
	void valuesChanged()
	{
		changed();
	}

	/**
	 * Empties the data for a new chart.
	 */
	void setDefaults() throws CellException
	{
		m_title = null;
		// A new array is used, so no copy still shares the old one.
		m_axisTitles = new String[2][3];
	}

	/**
	 * Tells the chart's views of a change; a chart that is not yet in a drawing has none.
	 */
	void changed()
	{
		if (m_chart.m_dg != null)
			m_chart.getChart().invalidateData();
	}
}
