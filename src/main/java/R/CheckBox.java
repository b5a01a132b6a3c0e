/*
 * A check box form control keeps a label, a checked state, an optional parsed link formula and a
 * linked cell position. setCheckedValue stores the state, invalidates the layout and writes TRUE
 * or FALSE into the linked cell. setCell sets or clears that position. setCellLink only parses the
 * link text, which getFormula exposes as formula 0; the writes go to linkRow and linkCol.
 */
package R;

import com.mirafen.CellException;

/**
 * A check box form control: a label and a checked state, which a linked cell holds as TRUE or
 * FALSE.
 */
public class CheckBox extends FormControl
{
	private String	label = "";
	private boolean	checked;
	private ParsedFormula		cellLink;
	/**
	 * -1 in either field means no linked cell, and writeLink then writes nothing.
	 */
	private int		linkRow = -1;
	private int		linkCol = -1;

	public CheckBox(Sheet sheet, SheetDrawing editor, S.ClientAnchor anchor)
	{
		super(sheet, editor, anchor, (short) 7);
	}

	protected CheckBox(CheckBox source, BI.CopyContext info)
	{
		super(source, info);
	}

	protected BI.InstanceCopyable newCopy(BI.CopyContext info)
	{
		return new CheckBox(this, info);
	}

	protected void copyFields(BI.Copyable source, BI.CopyContext info)
	{
		super.copyFields(source, info);
		CheckBox src = (CheckBox) source;
		label = src.label;
		checked = src.checked;
		cellLink = src.cellLink;
		linkRow = src.linkRow;
		linkCol = src.linkCol;
	}

	public void setCheckBoxLabel(String text)
	{
		label = text;
		invalidateObjLayout();
	}

	public String getCheckBoxLabel()
	{
		return label;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setCellLink(String link)
	{
		Book book = m_sheet.getBook();
		try
		{
			// If parsing fails, the exception is printed and cellLink keeps its earlier value.
			cellLink = book.m_cache.getCalcEngine().parse(link, book, null, 0, 0, 12288, null,
				book.getGroup().getBasicLocaleInfo());
		}
		catch (InvalidArgumentException fee)
		{
			fee.printStackTrace();
		}
		catch (CellException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Links the cell at row and col; type 0 (none) unlinks. The cell takes the current state.
	 */
	public void setCell(short type, int row, int col)
		throws CellException
	{
		if (type == 0)
		{
			// Unlinking leaves the cell's current value as it is.
			linkRow = linkCol = -1;
			return;
		}
		linkRow = row;
		linkCol = col;
		writeLink();
	}

	public void setCheckedValue(boolean checked)
		throws CellException
	{
		// The state is set before writeLink, so the cell receives the new value.
		this.checked = checked;
		invalidateObjLayout();
		writeLink();
	}

	public int getFormulaCount()
	{
		return cellLink != null ? 1 : 0;
	}

	public ParsedFormula getFormula(int item)
	{
		return item == 0 ? cellLink : null;
	}

	private void writeLink()
		throws CellException
	{
		if (linkRow < 0 || linkCol < 0)
			return;
		// The value goes in as typed text, "TRUE" or "FALSE", through the sheet's normal entry
		// with the basic locale.
		m_sheet.enter(null, m_sheet.getBook().getGroup().getBasicLocaleInfo(), linkRow, linkCol,
			new BI.TextBuffer(checked ? "TRUE" : "FALSE"));
	}
}
