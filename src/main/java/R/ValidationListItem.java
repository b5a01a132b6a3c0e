/*
 * Holds one data validation list item, a parsed formula plus a text, which items compare field by
 * field and copy with the formula cloned through the copy context. Static helpers turn formula
 * text into a ParsedFormula through the book's calc engine and back into text at a given row and
 * column; formulaText applies the second to this item's formula. No sheet is linked to the
 * formula, and change counts are not kept.
 */
package R;

import com.mirafen.CellException;

/**
 * A data validation list item.
 */
public class ValidationListItem extends BI.ComparableCopyable implements FormulaSource
{
    public ValidationListItem()
    {
    }

    public BI.InstanceCopyable newInstance(BI.CopyContext ctx)
	{
		return new ValidationListItem();
	}

	/**
	 * Compare two indices and return a comparison result.
	 * @return 0 if equal, 1 if not.
	 */
	public int compare(BI.Copyable o)
	{
		ValidationListItem index = (ValidationListItem) o;
		// A null formula matches only another null formula; any difference in formula or text sets
		// the result to 1, so the result never orders two items.
		int result = 0;
		if ((m_formula == null) || (index.m_formula == null))
		{
			if (m_formula != index.m_formula)
				result = 1;
		}
		else if (!m_formula.equals(index.m_formula))
			result = 1;

		if ((text != null) && (index.text != null))
		{
			if (!text.equals(index.text))
				result = 1;
		}
		else if (text != index.text)
			result = 1;
		return result;
	}

	/**
	 * Copy from an instance.
	 */
	public void copy(BI.Copyable o, BI.CopyContext ctx)
	{
		ValidationListItem index = (ValidationListItem) o;
		// The context must be a CopyInfo for the formula clone; the text reference is taken as is.
		m_formula =  index.m_formula == null ? null : index.m_formula.clone((CopyInfo) ctx);
		text = index.text;
	}

	public ParsedFormula getFormula()
	{
		return m_formula;
	}

	public Sheet getSheet()
	{
		// no sheet linked to this formula
		return null;
	}

	public ParsedFormula swapFormula(ParsedFormula newFormula)
	{
		ParsedFormula oldFormula = m_formula;
		m_formula = newFormula;
		return oldFormula;
	}

	public final boolean hasChangeCount()
	{
		return false;
	}

	public void setLastChangeCount(int changeCount)
	{
	}

	static ParsedFormula parseFormula(Book cbook, String formula, int row,
											int col, BI.LocaleInfo flags) throws CellException
	{
		// Null formula text gives null without reaching the calc engine; unparseFormula does the
		// same for a null formula.
		if (formula == null)
			return null;
		return cbook.m_cache.getCalcEngine().parse(formula, cbook, null, row, col, 12288, null, flags);
	}

	String formulaText(Book cbook, int row, int col, BI.LocaleInfo flags)
	{
		return unparseFormula(cbook, m_formula, row, col, flags);
	}

	static String unparseFormula(Book cbook, ParsedFormula formula, int row, int col, BI.LocaleInfo flags)
	{
		if (formula == null)
			return null;
		return cbook.m_cache.getCalcEngine().unparse(formula, cbook, null, row, col, flags).toString();
	}

	// information

	public ParsedFormula m_formula;  // the formula of the index

	String text;    // the text

}
