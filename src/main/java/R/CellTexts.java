package R;

/**
 * What the view shows of some cells (rows[i], cols[i]): the text their formats show and their
 * formats; for the edit bar the entry as typed instead.
 */
public class CellTexts
{
	String[] texts = new String[0];
	CellFormat[] formats = new CellFormat[0];

	void load(int[] rows, int[] cols, boolean isForEditBar, boolean doForceGetCell, boolean needFontInfoCache, SheetView view)
	{
		Sheet sheet = view.getSheet();
		// Extra entries in the longer array are ignored.
		int n = Math.min(rows.length, cols.length);
		texts = new String[n];
		formats = new CellFormat[n];
		BI.FormattedText text = new BI.FormattedText();
		for (int i = 0; i < n; i++)
		{
			Cell cell = sheet.getCell(rows[i], cols[i]);
			formats[i] = sheet.getTmpFormat(cell, rows[i], cols[i], 1);
			// The edit bar gets the entry text even for an empty cell. Otherwise an empty cell
			// leaves texts[i] null while formats[i] is still filled.
			if (isForEditBar)
				texts[i] = sheet.getText(rows[i], cols[i]);
			else if (cell != null)
			{
				// One FormattedText is reused for every cell, so it is reset each time.
				text.resetFormat();
				formats[i].m_valueFormat.format(sheet.m_book.m_group, cell, text);
				texts[i] = text.toString();
			}
		}
	}
}
