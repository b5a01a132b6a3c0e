package R;

import com.mirafen.CellException;

/**
 * A formula of a form control that refers to cells of its sheet: the list of items a drop-down
 * shows or the cell its selection is linked to. recalc reads the cells' values (row by row) as its
 * data points, which stay until the next recalc.
 */
public class ControlFormula extends BI.TrackedObject implements FormulaSource
{
	/**
	 * Transient. A copy gets its control through IA.getDstCopy, not from the source field.
	 */
	private final transient FormControl	formControl;
	private ParsedFormula					formula;
	private final CellRange			range = new CellRange();
	private BI.CellValue[]				values = new BI.CellValue[0];
	private boolean				valid;
	private int					lastChangeCount;

	public ControlFormula(FormControl formControl)
	{
		this.formControl = formControl;
	}

	protected ControlFormula(ControlFormula source, BI.CopyContext info)
	{
		super(source, info);
		formControl = (FormControl) IA.getDstCopy(source.formControl, info);
	}

	protected BI.InstanceCopyable newCopy(BI.CopyContext info)
	{
		return new ControlFormula(this, info);
	}

	protected void copyFields(BI.Copyable source, BI.CopyContext info)
	{
		ControlFormula src = (ControlFormula) source;
		formula = src.formula;
		// The copy shares the formula object but reads its own cells on first use, because valid
		// is false.
		valid = false;
	}

	public Sheet getSheet()
	{
		return formControl.getSheet();
	}

	public ParsedFormula getFormula()
	{
		return formula;
	}

	public boolean isFormula()
	{
		return formula != null;
	}

	public void setFormula(ParsedFormula formula)
	{
		this.formula = formula;
		valid = false;
	}

	public ParsedFormula swapFormula(ParsedFormula formula)
	{
		ParsedFormula old = this.formula;
		setFormula(formula);
		return old;
	}

	public boolean hasChangeCount()
	{
		return false;
	}

	public void setLastChangeCount(int changeCount)
	{
		lastChangeCount = changeCount;
	}

	/**
	 * The cells are looked up again on next use.
	 */
	public void invalidate()
	{
		valid = false;
	}

	/**
	 * Reads the cells the formula refers to; a formula that is not a reference refers to none.
	 */
	public void recalc()
	{
		if (formula == null || !formula.getRange(range))
			range.set(0, 0, -1, -1);
		// Example: B2:C4 is 3 rows by 2 columns, giving 6 values. Index i is at row1 + i / 2 and
		// col1 + i % 2, so index 3 is row1 + 1, col1 + 1.
		int count = range.isInvalid() ? 0 : range.getNrRows() * range.getNrCols();
		values = new BI.CellValue[count];
		for (int i = 0; i < count; i++)
		{
			values[i] = new BI.CellValue();
			getSheet().getValue(range.getRow1() + i / range.getNrCols(), range.getCol1() + i % range.getNrCols(),
				values[i]);
		}
		valid = true;
	}

	public int getRow1()
	{
		return cells().getRow1();
	}

	public int getCol1()
	{
		return cells().getCol1();
	}

	/**
	 * The number of cells the formula refers to, read again first if invalidated.
	 */
	public int getDataPointCountInRows()
	{
		cells();
		return values.length;
	}

	/**
	 * Data point index (from 0); null outside the cells.
	 */
	public BI.CellValue getDataPoint(int index)
	{
		cells();
		return index >= 0 && index < values.length ? values[index] : null;
	}

	/**
	 * Makes value the first data point (the linked cell's, which the caller writes to the sheet);
	 * a formula that refers to no cell cannot hold it.
	 */
	public void putDataPoint(int value)
		throws CellException
	{
		cells();
		// Code 37 is thrown when the formula refers to no cell.
		if (values.length == 0)
			throw new CellException((short) 37);
		// Only the cached first value changes here. It is replaced at the next recalc.
		values[0].setValue(value);
	}

	/**
	 * Enters text in the cell at row and col, as typed.
	 */
	public void putCellValue(int row, int col, BI.TextBuffer text)
		throws CellException
	{
		Sheet sheet = getSheet();
		// Only a DropDown has a sheet view. Other controls always go through sheet.enter.
		SheetView view = formControl instanceof DropDown ? ((DropDown) formControl).getSheetView() : null;
		// a pick for the active cell (a validation list) is entered as a typed entry is, with its undo step
		if (view != null && view.getSheet() == sheet && view.getActiveRow() == row && view.getActiveCol() == col)
			view.getActiveCellRange().setEntry(text);
		else
			sheet.enter(null, sheet.getBook().getGroup().getBasicLocaleInfo(), row, col, text);
	}

	/**
	 * Every reader goes through this method, so values always matches range after a setFormula or
	 * invalidate.
	 */
	private CellRange cells()
	{
		if (!valid)
			recalc();
		return range;
	}
}
