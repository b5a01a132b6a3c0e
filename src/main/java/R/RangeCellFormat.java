package R;

/**
 * The format of a range's cells as users read and set it (Range.getCellFormat/setCellFormat): the
 * format of the top-left (or a given) cell, and a validation rule with its error texts to give
 * the cells.
 */
public class RangeCellFormat
{
	private final CellFormat format;
	private String validationRule;
	private int ruleRow;
	private int ruleCol;
	private String validationText;
	private String validationErrorTitle;

	public RangeCellFormat(Range range)
	{
		// The top-left cell of the range's first area gives the format.
		this(range, range.getAreaConst(0).getRow1(), range.getAreaConst(0).getCol1());
	}

	public RangeCellFormat(Range range, int row, int col)
	{
		this(range.getSheet(0), row, col, row, col);
	}

	public RangeCellFormat(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		// Only the cell (row1, col1) is read.
		format = new CellFormat(sheet.getTmpFormat(row1, col1, 1));
	}

	// the cells are to check entries with rule, a formula written for cell (row, col)
	void setValidationRule(Book book, String rule, int row, int col)
	{
		validationRule = rule;
		ruleRow = row;
		ruleCol = col;
	}

	void setValidationText(String text)
	{
		validationText = text;
	}

	void setValidationErrorTitle(String title)
	{
		validationErrorTitle = title;
	}

	// gives the range's cells on each of its sheets this format
	void setCellFormats(Range range) throws com.mirafen.CellException
	{
		// Every area is formatted on every sheet of the range.
		for (int s = 0; s < range.getSheetCount(); s++)
			for (int a = 0; a < range.getAreaCount(); a++)
			{
				ConstCellRange area = range.getAreaConst(a);
				setCellFormats(range.getSheet(s), area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
			}
	}

	void setCellFormats(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		// One format, made through the book, is shared by all cells of the area. Each area on each
		// sheet gets its own.
		CellFormat shared = sheet.m_book.makeFormat(new CellFormat(format));
		for (int row = row1; row <= row2; row++)
			for (int col = col1; col <= col2; col++)
				sheet.makeCell(row, col).m_format = shared;
		// Without a rule only the formats change. With one, each area on each sheet gets its own
		// validation.
		if (validationRule != null)
		{
			DataValidation validation = new DataValidation(sheet);
			validation.setType(DataValidation.eFormula);
			// The rule's references are read relative to the cell it was written for.
			validation.setFormula1(validationRule, ruleRow, ruleCol);
			validation.setErrorBoxText(validationText);
			validation.setErrorBoxTitle(validationErrorTitle);
			Region areas = new Region();
			areas.add(row1, col1, row2, col2);
			validation.setAreas(areas);
			sheet.addValidation(validation);
		}
		sheet.m_book.notifyModified(0x80, 0, sheet.getSheetNumber(), row1, col1, sheet.getSheetNumber(), row2, col2);
	}
}
