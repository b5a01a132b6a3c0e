/*
 * Holds one cell's pending entry: a value, optional text runs, an optional parsed formula, a value
 * format index, and word-wrap and prefix flags. clear puts every field back to its empty state.
 * copy duplicates the value, formula and runs of another entry and its two flags, but not the
 * format index. moveValue hands the entry to a cell and then empties the value. setFormula clears
 * the whole entry before storing a different formula.
 */
package R;

import O.TextRuns;

public class CellEntry
extends BI.TrackedObject
{
    public BI.CellValue		m_value;
	public TextRuns        	m_runs;
	public ParsedFormula	    	m_formula;
	/**
	 * A value of -1 means no format index is set, and clear restores it.
	 */
	public short        m_valueFormatIndex[] = new short[]{-1};
	public boolean      m_b123Prefix;
	public boolean      m_bWordWrap;
	
    /**
     * Only a fresh empty value is made here, so the value is never null, while runs and formula
     * stay null until set.
     */
    protected CellEntry(CellEntry copyMe, BI.CopyContext copyInfo)
	{
		super(copyMe, copyInfo);
		m_value = new BI.CellValue();
	}

	public CellEntry()
	{
		super();
        m_value = new BI.CellValue();
        clear();
	}

	public void clear()
	{
		// The null check lets clear always leave a non-null, emptied value.
		if (m_value == null) 
			m_value = new BI.CellValue();
		m_value.clear();
		m_runs                  = null;
		m_formula				= null;
		m_valueFormatIndex[0]	= -1;
		m_bWordWrap				= false;
		m_b123Prefix			= false;
	}

    /*
     * Create an empty instance of this class.
     */
    @Override
	public BI.InstanceCopyable newInstance(BI.CopyContext copyInfo)
	{
		return new CellEntry();
	}

	public void copy(BI.Copyable copyMe, BI.CopyContext copyInfo)
	{
		final CellEntry	copyMeWF	= (CellEntry)copyMe;
        final CopyInfo	ci			= CopyInfo.getCopyInfo(copyInfo, null);

		m_value.copy(copyMeWF.m_value, ci);
		// The formula is cloned through the CopyInfo, and it is null when the source has none.
		m_formula = copyMeWF.isFormula() ? copyMeWF.m_formula.clone(ci) : null;
		m_runs = (TextRuns)IA .clone(copyMeWF.m_runs, copyInfo);

		m_b123Prefix			= copyMeWF.m_b123Prefix;
		m_bWordWrap				= copyMeWF.m_bWordWrap;
	}

	public void moveValue(Cell cell)
	{
		cell.setEntry(this);
		// The value is emptied after it has been passed to cell.
		m_value.clear();
	}

	public BI.CellValue getValue()
	{
		return m_value;
	}

	public short getValueFormatIndex()
	{
		return m_valueFormatIndex[0];
	}
	
	public ParsedFormula getFormula()
	{
		return m_formula;
	}

	public void setFormula(ParsedFormula newFormula)
	{
		// Passing the current formula does nothing; any other formula first clears the value,
		// runs, flags and format index, so the new one never keeps stale data.
		if (newFormula != m_formula)
		{
			//recycle the old formula
			clear();
			m_formula = newFormula;
		}
	}

	public boolean isFormula()
	{
		return m_formula != null;
	}

	public boolean is123Prefix()
	{
		return m_b123Prefix;
	}

	public boolean isWordWrap()
	{
		return m_bWordWrap;
	}
}
