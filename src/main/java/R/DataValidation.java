package R;

/**
 * A data validation rule of a sheet's cells: its type (any, whole number, decimal, list (eUser),
 * date, time, text length, formula), operator, formulas, error style and the texts of its
 * input and error boxes. Formulas are kept as written for cell (row, col) they were given for.
 */
public class DataValidation
{
	public static final int eAny = 0;
	public static final int eInteger = 1;
	public static final int eDecimal = 2;
	public static final int eUser = 3;
	public static final int eDate = 4;
	public static final int eTime = 5;
	public static final int eTextLength = 6;
	public static final int eFormula = 7;

	public static final int eBetween = 0;
	public static final int eNotBetween = 1;
	public static final int eEqual = 2;
	public static final int eNotEqual = 3;
	public static final int eGreater = 4;
	public static final int eLess = 5;
	public static final int eGreaterOrEqual = 6;
	public static final int eLessOrEqual = 7;

	public static final int eStop = 0;
	public static final int eWarning = 1;
	public static final int eInfo = 2;

	final Sheet m_sheet;
	// the cells it applies to
	final Region m_areas = new Region();
	private int type = eAny;
	private int operator = eBetween;
	private int errorStyle = eStop;
	private String formula1;
	private String formula2;
	private String errorBoxTitle;
	private String errorBoxText;
	private String promptBoxTitle;
	private String promptBoxText;

	public DataValidation(Sheet sheet)
	{
		m_sheet = sheet;
	}

	public void setAreas(Region areas)
	{
		m_areas.copy(areas);
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setOperator(int operator)
	{
		this.operator = operator;
	}

	public void setErrorStyle(int errorStyle)
	{
		this.errorStyle = errorStyle;
	}

	public void setFormula1(String formula, int row, int col)
	{
		formula1 = formula;
	}

	public void setFormula2(String formula, int row, int col)
	{
		formula2 = formula;
	}

	public String getFormula1()
	{
		return formula1;
	}

	// the first formula for the cell at (row, col)
	public String getValidationFormula1(int row, int col)
	{
		return formula1;
	}

	public int getErrorStyle()
	{
		return errorStyle;
	}

	/**
	 * Whether text may be entered in cell (row, col): a list takes only its items, case ignored;
	 * the other types are not checked here.
	 */
	public boolean isValid(int row, int col, String text)
	{
		// Only a list type with a first formula is checked. Any text passes every other rule.
		if (type != eUser || formula1 == null)
			return true;
		// Case is ignored, so "yes" matches an item "Yes". An empty list accepts nothing.
		for (String item : getListItems(row, col))
			if (item.equalsIgnoreCase(text))
				return true;
		return false;
	}

	// the texts of the cells of the range formula1 names, else the items it lists
	String[] getListItems(int row, int col)
	{
		Book book = m_sheet.getBook();
		try
		{
			// formula1 is first read as a reference, relative to cell (row, col).
			Region region = book.getRegion(formula1, m_sheet.getSheetNumber(), row, col, book.getGroup().getBasicLocaleInfo());
			// A range on another sheet is read from that sheet.
			Sheet sheet = region.m_sheet != null ? region.m_sheet : m_sheet;
			// Only the first area of the region supplies items, row by row.
			CellRange area = region.getArea(0);
			java.util.ArrayList<String> items = new java.util.ArrayList<String>();
			for (int r = area.getRow1(); r <= area.getRow2(); r++)
				for (int c = area.getCol1(); c <= area.getCol2(); c++)
					items.add(sheet.getText(r, c));
			return items.toArray(new String[0]);
		}
		catch (com.mirafen.CellException e)
		{
			// When formula1 is not a reference, it is taken as a literal list. Quotes are removed
			// and the text is split at commas, so "\"Red,Green\"" gives Red and Green, and "a, b"
			// keeps the space in " b".
			return formula1.replaceAll("\"", "").split(",");
		}
	}

	public String getErrorBoxTitle()
	{
		return errorBoxTitle;
	}

	public void setErrorBoxTitle(String title)
	{
		errorBoxTitle = title;
	}

	public String getErrorBoxText()
	{
		return errorBoxText;
	}

	public void setErrorBoxText(String text)
	{
		errorBoxText = text;
	}

	public void setPromtBoxTitle(String title)
	{
		promptBoxTitle = title;
	}

	public void setPromtBoxText(String text)
	{
		promptBoxText = text;
	}
}
