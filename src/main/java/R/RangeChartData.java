package R;

import com.mirafen.CellException;

/**
 * The data of a chart made from cell ranges: the link range, and for each series the formulas of
 * its dimensions (0 name, 1 values or Y, 2 categories or X, 3 bubble sizes). Formula i of the
 * chart is the link range for i = 0, else dimension (i - 1) % 4 of series (i - 1) / 4.
 */
public class RangeChartData extends ChartData
{
	/**
	 * Formula 0 of the chart, null when no link range is set.
	 */
	Formula m_link = new Formula();
	boolean m_seriesInRows;
	BI.ObjectArray m_series = new BI.ObjectArray(Series.class);

	/**
	 * A formula of the chart as the sheet's formula visitors see it.
	 */
	class Formula implements FormulaSource
	{
		ParsedFormula m_formula;

		public Sheet getSheet()
		{
			return m_chart.m_sheet;
		}

		public ParsedFormula getFormula()
		{
			return m_formula;
		}

		public ParsedFormula swapFormula(ParsedFormula formula)
		{
			ParsedFormula old = m_formula;
			m_formula = formula;
			return old;
		}

		/**
		 * There is no change count, so the count passed to setLastChangeCount is dropped.
		 */
		public boolean hasChangeCount()
		{
			return false;
		}

		public void setLastChangeCount(int changeCount)
		{
		}

		/**
		 * The formula's text, written for the file unless local.
		 */
		String getText(boolean local)
		{
			return text(m_formula, local);
		}
	}

	class Series
	{
		/**
		 * Indexed by dimension: 0 name, 1 values, 2 categories or X values, 3 bubble sizes. A null
		 * formula means none.
		 */
		Formula[] m_dims = {new Formula(), new Formula(), new Formula(), new Formula()};
		// the name when it is text rather than a formula
		String m_name;

		Formula getDimFormula(int dim)
		{
			return m_dims[dim];
		}

		/**
		 * The name given as text.
		 */
		String getName()
		{
			return m_name;
		}
	}

	RangeChartData(ChartObject chart)
	{
		super(chart);
	}

	protected RangeChartData(RangeChartData source, BI.CopyContext info)
	{
		super(source, info);
	}

	protected BI.InstanceCopyable newCopy(BI.CopyContext info)
	{
		return new RangeChartData(this, info);
	}

	protected void copyFields(BI.Copyable source, BI.CopyContext info)
	{
		super.copyFields(source, info);
		RangeChartData src = (RangeChartData) source;
		// Formulas are cloned through the copy context, and the series list is rebuilt rather than
		// shared.
		m_link.m_formula = (ParsedFormula) IA.clone(src.m_link.m_formula, info);
		m_seriesInRows = src.m_seriesInRows;
		m_series.clear();
		for (int i = 0; i < src.m_series.getSize(); i++)
		{
			Series from = (Series) src.m_series.getObject(i);
			Series to = new Series();
			for (int d = 0; d < 4; d++)
				to.m_dims[d].m_formula = (ParsedFormula) IA.clone(from.m_dims[d].m_formula, info);
			to.m_name = from.m_name;
			m_series.add(to);
		}
	}

	public short getType()
	{
		return 0;
	}

	FormulaSource getFormulaSource(int i)
	{
		// For example, i = 6 gives series (6 - 1) / 4 = 1 and dimension (6 - 1) % 4 = 1, its
		// values.
		return i == 0 ? m_link : ((Series) m_series.getObject((i - 1) / 4)).m_dims[(i - 1) % 4];
	}

	int getFormulaCount()
	{
		// Three series give 1 + 4 * 3 = 13 formulas.
		return 1 + 4 * m_series.getSize();
	}

	void setDefaults() throws CellException
	{
		super.setDefaults();
		m_link.m_formula = null;
		m_seriesInRows = false;
		m_series.clear();
	}

	/**
	 * The first selected range becomes the link range, with a series for each row when it is
	 * wider than high, else for each column.
	 */
	void parseSelection(PaneSelection ranges)
	{
		// Without a selection the data stay as they are.
		if (ranges.getAreaCount() == 0)
			return;
		ConstCellRange area = ranges.getAreaConst(0);
		try
		{
			// A selection of 3 rows by 5 columns is wider than high, so each of its rows becomes a
			// series.
			setLinkArea(m_chart.m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(),
					area.getNrCols() > area.getNrRows());
		}
		catch (CellException e)
		{
			// a selection on the chart's own sheet always gives a valid range
		}
	}

	Series getSeries(int series)
	{
		return (Series) m_series.getObject(series);
	}

	BI.Group getGroup()
	{
		return book().getGroup();
	}

	/**
	 * What dimension dim of a series holds: "numeric" values, or "text" (names, and categories
	 * that are not all numbers).
	 */
	String getValueKind(int series, int dim)
	{
		// Values and sizes are always numeric. Categories are numeric only when there is at least
		// one and every one is a number. A series index past the end gives text.
		if (dim == 1 || dim == 3)
			return "numeric";
		if (dim == 2 && series < m_series.getSize())
		{
			BI.ArrayValue values = getValues(series, 2);
			boolean numbers = values.getRowCount() > 0 && values.getColCount() > 0;
			// getValues gives one row, so row 0 holds every value.
			for (int i = 0; numbers && i < values.getColCount(); i++)
				numbers = values.getValue(0, i).isNumber();
			if (numbers)
				return "numeric";
		}
		return "text";
	}

	/**
	 * Whether the dimension's range has several rows and columns, categories of several levels.
	 */
	boolean isMultiLevelFormula(int series, int dim)
	{
		Region region = region(getSeries(series).m_dims[dim].m_formula);
		// Only the first area of the region is looked at.
		return region != null && region.getArea(0).getNrRows() > 1 && region.getArea(0).getNrCols() > 1;
	}

	/**
	 * The values of a dimension given as constants rather than cells, null for cells or none.
	 */
	BI.ArrayValue getValueArray(int series, int dim)
	{
		ParsedFormula formula = getSeries(series).m_dims[dim].m_formula;
		// A reference yields null here; only formulas that are not references are evaluated.
		if (formula == null || region(formula) != null)
			return null;
		BI.ArrayValue values = new BI.ArrayValue();
		values.setSize(1, 1);
		// The formula is evaluated as if at cell (0, 0) of the chart's sheet, and the result is
		// one value.
		values.getValue(0, 0).copy(book().getCalcEngine().evaluate(formula, m_chart.m_sheet, 0, 0, false));
		return values;
	}

	private Region region(ParsedFormula formula)
	{
		Region region = new Region();
		// Null when there is no formula, the formula is no reference, or it refers to no area.
		if (formula == null || !book().getCalcEngine().evaluate(formula, m_chart.m_sheet, 0, 0, false).getRegion(region)
				|| region.getAreaCount() == 0)
			return null;
		return region;
	}

	public int getSeriesCount()
	{
		return m_series.getSize();
	}

	/**
	 * The cells of the dimension's range in one row, in reading order, without those of hidden rows
	 * and columns when the chart plots visible values only; a name given as text is that text.
	 */
	public BI.ArrayValue getValues(int index, int dim)
	{
		Series series = (Series) m_series.getObject(index);
		BI.ArrayValue values = new BI.ArrayValue();
		ParsedFormula formula = series.m_dims[dim].m_formula;
		if (formula == null)
		{
			if (dim == 0 && series.m_name != null)
			{
				values.setSize(1, 1);
				values.getValue(0, 0).setValue(new BI.TextBuffer(series.m_name));
			}
			return values;
		}
		Region region = region(formula);
		if (region == null)
			return values;
		// A reference without a sheet means the chart's sheet.
		Sheet sheet = region.m_sheet != null ? region.m_sheet : m_chart.m_sheet;
		CellRange area = region.getArea(0);
		// The array is sized for every cell, then cut to those kept. For example, a 2 by 3 area
		// with one hidden column keeps 4 of its 6 cells.
		values.setSize(1, area.getNrRows() * area.getNrCols());
		int i = 0;
		boolean visibleOnly = m_chart.isPlotVisibleValuesOnly();
		for (int row = area.getRow1(); row <= area.getRow2(); row++)
			for (int col = area.getCol1(); col <= area.getCol2(); col++)
				if (!visibleOnly || !sheet.isRCHidden(RowsOrColumns.ROWS, row) && !sheet.isRCHidden(RowsOrColumns.COLUMNS, col))
					sheet.getValue(row, col, values.getValue(0, i++));
		values.setSize(1, i);
		return values;
	}

	public boolean isSeriesInRows()
	{
		return m_seriesInRows;
	}

	String getLinkText(boolean local)
	{
		return text(m_link.m_formula, local);
	}

	void setLinkRange(String linkRange, boolean isSeriesInRows) throws InvalidArgumentException
	{
		setLink(linkRange, isSeriesInRows, false);
	}

	void setLinkRangeLocal(String linkRange, boolean isSeriesInRows) throws InvalidArgumentException
	{
		setLink(linkRange, isSeriesInRows, true);
	}

	/**
	 * The link range must be one range of cells; its series are made as setLinkArea does.
	 */
	private void setLink(String linkRange, boolean isSeriesInRows, boolean local) throws InvalidArgumentException
	{
		ParsedFormula formula = parse(linkRange, local);
		Region region = new Region();
		// Anything but a reference to exactly one area is a bad formula.
		if (formula == null || !book().getCalcEngine().evaluate(formula, m_chart.m_sheet, 0, 0, false).getRegion(region)
				|| region.getAreaCount() != 1)
			throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
		CellRange area = region.getArea(0);
		Sheet sheet = region.m_sheet != null ? region.m_sheet : m_chart.m_sheet;
		setLinkArea(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), isSeriesInRows);
	}

	/**
	 * Makes a series of each row (inRows) or column of the range. When the range has at least
	 * two rows and columns and its top left cell is empty, its first row and column hold the
	 * names and the categories instead.
	 */
	private void setLinkArea(Sheet sheet, int row1, int col1, int row2, int col2, boolean inRows) throws InvalidArgumentException
	{
		// For example, A1:D4 with A1 empty, by columns, gives series for B, C and D. Each has its
		// values in rows 2 to 4, its name in row 1 and categories A2:A4. A single row or column
		// never has labels.
		boolean labels = row2 > row1 && col2 > col1 && sheet.getCell(row1, col1) == null;
		// The link is kept as an absolute reference with its sheet, parsed as file text.
		m_link.m_formula = parse(ref(sheet, row1, col1, row2, col2), false);
		m_seriesInRows = inRows;
		// All earlier series are replaced, with their names and formulas.
		m_series.clear();
		int first = inRows ? row1 : col1;
		int last = inRows ? row2 : col2;
		int from = labels ? (inRows ? col1 + 1 : row1 + 1) : (inRows ? col1 : row1);
		int to = inRows ? col2 : row2;
		for (int i = labels ? first + 1 : first; i <= last; i++)
		{
			Series series = new Series();
			if (inRows)
			{
				series.m_dims[1].m_formula = parse(ref(sheet, i, from, i, to), false);
				if (labels)
				{
					series.m_dims[0].m_formula = parse(ref(sheet, i, col1, i, col1), false);
					series.m_dims[2].m_formula = parse(ref(sheet, row1, from, row1, to), false);
				}
			}
			else
			{
				series.m_dims[1].m_formula = parse(ref(sheet, from, i, to, i), false);
				if (labels)
				{
					series.m_dims[0].m_formula = parse(ref(sheet, row1, i, row1, i), false);
					series.m_dims[2].m_formula = parse(ref(sheet, from, col1, to, col1), false);
				}
			}
			m_series.add(series);
		}
		changed();
	}

	/**
	 * A new series takes the categories of the first one.
	 */
	void addSeries()
	{
		Series series = new Series();
		// With no series the new one has no categories.
		if (m_series.getSize() > 0)
			series.m_dims[2].m_formula = (ParsedFormula) IA.clone(((Series) m_series.getObject(0)).m_dims[2].m_formula,
					new CopyInfo(m_chart.m_sheet, m_chart.m_sheet));
		m_series.add(series);
		changed();
	}

	void removeSeries(int series) throws SheetOperationException
	{
		// The index is checked first, so a bad one throws SheetOperationException before anything
		// is deleted.
		series(series);
		m_series.delete(series, 1);
		changed();
	}

	/**
	 * Categories are shared by the series; a chart with X values (scatter, bubble) has none but
	 * the X values of each series, and throws BI.InvalidStateException.
	 */
	String getCategoryFormula() throws BI.InvalidStateException
	{
		return categoryFormula(false);
	}

	String getCategoryFormulaLocal() throws BI.InvalidStateException
	{
		return categoryFormula(true);
	}

	private String categoryFormula(boolean local) throws BI.InvalidStateException
	{
		if (m_chart.getChart().isXValueScale())
			throw new BI.InvalidStateException();
		// Only the first series is read. The result is null when there are no series or the first
		// has no categories.
		return m_series.getSize() > 0 ? text(((Series) m_series.getObject(0)).m_dims[2].m_formula, local) : null;
	}

	void setCategoryFormula(String formula) throws InvalidArgumentException, BI.InvalidStateException
	{
		setCategory(formula, false);
	}

	void setCategoryFormulaLocal(String formula) throws InvalidArgumentException, BI.InvalidStateException
	{
		setCategory(formula, true);
	}

	private void setCategory(String formula, boolean local) throws InvalidArgumentException, BI.InvalidStateException
	{
		if (m_chart.getChart().isXValueScale())
			throw new BI.InvalidStateException();
		for (int i = 0; i < m_series.getSize(); i++)
			((Series) m_series.getObject(i)).m_dims[2].m_formula = parse(formula, local);
		changed();
	}

	/**
	 * A name given by a formula reads "=" and the formula; any other name is text.
	 */
	String getSeriesName(int series) throws SheetOperationException
	{
		return seriesName(series, false);
	}

	String getSeriesNameLocal(int series) throws SheetOperationException
	{
		return seriesName(series, true);
	}

	private String seriesName(int index, boolean local) throws SheetOperationException
	{
		Series series = series(index);
		ParsedFormula formula = series.m_dims[0].m_formula;
		// Null when the series has neither a formula nor a text name.
		return formula != null ? "=" + text(formula, local) : series.m_name;
	}

	void setSeriesName(int series, String name) throws SheetOperationException, InvalidArgumentException
	{
		setName(series, name, false);
	}

	void setSeriesNameLocal(int series, String name) throws SheetOperationException, InvalidArgumentException
	{
		setName(series, name, true);
	}

	private void setName(int index, String name, boolean local) throws SheetOperationException, InvalidArgumentException
	{
		Series series = series(index);
		// With a leading '=' the name is a formula, and "=" alone parses to none, leaving no name
		// at all. Any other text, or null, is kept as text.
		if (name != null && name.startsWith("="))
		{
			series.m_dims[0].m_formula = parse(name, local);
			series.m_name = null;
		}
		else
		{
			series.m_dims[0].m_formula = null;
			series.m_name = name;
		}
		changed();
	}

	String getSeriesXValueFormula(int series) throws SheetOperationException, BI.InvalidStateException
	{
		return getDim(series, 2, false);
	}

	String getSeriesXValueFormulaLocal(int series) throws SheetOperationException, BI.InvalidStateException
	{
		return getDim(series, 2, true);
	}

	String getSeriesYValueFormula(int series) throws SheetOperationException
	{
		return text(series(series).m_dims[1].m_formula, false);
	}

	String getSeriesYValueFormulaLocal(int series) throws SheetOperationException
	{
		return text(series(series).m_dims[1].m_formula, true);
	}

	String getSeriesSizeValueFormula(int series) throws SheetOperationException, BI.InvalidStateException
	{
		return getDim(series, 3, false);
	}

	String getSeriesSizeValueFormulaLocal(int series) throws SheetOperationException, BI.InvalidStateException
	{
		return getDim(series, 3, true);
	}

	void setSeriesXValueFormula(int series, String formula) throws SheetOperationException, InvalidArgumentException, BI.InvalidStateException
	{
		setDim(series, 2, formula, false);
	}

	void setSeriesXValueFormulaLocal(int series, String formula) throws SheetOperationException, InvalidArgumentException, BI.InvalidStateException
	{
		setDim(series, 2, formula, true);
	}

	void setSeriesYValueFormula(int series, String formula) throws SheetOperationException, InvalidArgumentException
	{
		series(series).m_dims[1].m_formula = parse(formula, false);
		changed();
	}

	void setSeriesYValueFormulaLocal(int series, String formula) throws SheetOperationException, InvalidArgumentException
	{
		series(series).m_dims[1].m_formula = parse(formula, true);
		changed();
	}

	void setSeriesSizeValueFormula(int series, String formula) throws SheetOperationException, InvalidArgumentException, BI.InvalidStateException
	{
		setDim(series, 3, formula, false);
	}

	void setSeriesSizeValueFormulaLocal(int series, String formula) throws SheetOperationException, InvalidArgumentException, BI.InvalidStateException
	{
		setDim(series, 3, formula, true);
	}

	/**
	 * X values (dimension 2) belong to scatter and bubble charts, sizes (3) to bubble charts; for
	 * another chart type they throw BI.InvalidStateException.
	 */
	private void checkDim(int dim) throws BI.InvalidStateException
	{
		B.ChartModel chart = m_chart.getChart();
		// Dimension 2 needs an X value scale; any other dimension passed here needs size values.
		if (dim == 2 ? !chart.isXValueScale() : !chart.usesSizeValues())
			throw new BI.InvalidStateException();
	}

	private String getDim(int series, int dim, boolean local) throws SheetOperationException, BI.InvalidStateException
	{
		// The chart type is checked before the series index.
		checkDim(dim);
		return text(series(series).m_dims[dim].m_formula, local);
	}

	private void setDim(int series, int dim, String formula, boolean local) throws SheetOperationException, InvalidArgumentException, BI.InvalidStateException
	{
		checkDim(dim);
		series(series).m_dims[dim].m_formula = parse(formula, local);
		changed();
	}

	private Series series(int index) throws SheetOperationException
	{
		if (index < 0 || index >= m_series.getSize())
			throw new SheetOperationException(SheetOperationException.eInvalidObject);
		return (Series) m_series.getObject(index);
	}

	private Book book()
	{
		return m_chart.m_sheet.m_book;
	}

	private BI.LocaleInfo locale(boolean local)
	{
		BI.Group group = book().getGroup();
		// Local text uses the group's basic locale info; file text uses the one chosen by the
		// fixed argument.
		return local ? group.getBasicLocaleInfo() : group.getBasicLocaleInfo(536870912);
	}

	/**
	 * Formula text, with or without a leading '=', as seen from the chart's sheet; no text gives
	 * no formula.
	 */
	private ParsedFormula parse(String text, boolean local) throws InvalidArgumentException
	{
		// Only one leading '=' is dropped. Null or empty text gives a null formula, which clears
		// the dimension.
		if (text != null && text.startsWith("="))
			text = text.substring(1);
		if (text == null || text.length() == 0)
			return null;
		try
		{
			// The text is parsed as at cell (0, 0) of the chart's sheet.
			return book().getCalcEngine().parse(text, book(), m_chart.m_sheet, 0, 0, 12288, null, locale(local));
		}
		catch (InvalidArgumentException e)
		{
			// InvalidArgumentException passes through with its own type; any other CellException
			// becomes eBadFormula.
			throw e;
		}
		catch (CellException e)
		{
			throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
		}
	}

	private String text(ParsedFormula formula, boolean local)
	{
		// No formula gives null text.
		return formula != null ? book().getCalcEngine().unparse(formula, book(), m_chart.m_sheet, 0, 0, locale(local)).toString() : null;
	}

	/**
	 * An absolute reference to the range on sheet, such as 'Sheet1'!$A$1:$B$3 or 'Sheet1'!$A$1.
	 */
	private static String ref(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		BI.TextBuffer text = new BI.TextBuffer();
		text.append('\'');
		// Quotes in the sheet name are doubled, so Q3's becomes 'Q3''s'!$A$1.
		text.append(sheet.getName().replace("'", "''"));
		text.append("'!");
		IA.formatRCNr(row1, col1, true, true, text);
		// A single cell gets no ':' part.
		if (row2 != row1 || col2 != col1)
		{
			text.append(':');
			IA.formatRCNr(row2, col2, true, true, text);
		}
		return text.toString();
	}
}
