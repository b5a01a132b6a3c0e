/*
 * Holds the state of a drop-down list control: a data formula that supplies the items, an optional
 * link formula that ties the selection to a sheet cell, an item count and a 1-based selected index
 * where 0 means nothing. setRangeFormula loads the data and, when asked, the item count, which
 * then bounds getItemText and the selection clamps. setSelection and setTextSelection store the
 * index and write it, or the item's text, through the link. A CellException from that write drops
 * the link. newCopy builds a model with a fresh data formula and zero state, and copyFields then
 * fills it from the source.
 */
package R;

import com.mirafen.CellException;

public class DropDownModel extends M.ItemListModel 
{
	/**
	 * The owning control. The sheet and the 3D shading flag are read through it, and new link
	 * formulas are bound to it.
	 */
	private final transient FormControl	m_formControl;

	private final ControlFormula 			        m_data;
	/**
	 * Null when no cell link is set; getSelection, recalc and the selection setters then skip the
	 * link.
	 */
	private ControlFormula 			        m_link;
  private ControlFormula              m_linkToSave;
	/**
	 * Changed only by setItemCount and copyFields, so it is not recomputed when the data changes.
	 */
	private int				        m_itemCnt;
	/** NOTE: selectedIndex = 0 represents nothing selected */
	private int				        m_selectedIndex;
	/**
	 * Shared buffer that getItemText clears and returns on every call, so a caller must use or
	 * copy the text before the next call.
	 */
	private BI.TextBuffer		      m_formattedText;
	private String			    m_formula;
	private int				      m_nStreamStart;
  private byte            m_nOrigCheckState;
  
  public int            m_scrollbarValue = 0;
  public int            m_scrollbarMinValue = 0;
  public int            m_scrollbarMaxValue = 0;
  public int            m_scrollbarIncrement = 1;
  public int            m_scrollbarPage = 0;
  public int            m_scrollbarHorizontal = 0;
  public int            m_scrollbarWidth = 0;
  
  private int             m_row; 
  private int             m_col;
	
  protected DropDownModel(DropDownModel model, BI.CopyContext context){
    super(model, context);
    
    // The item count and selection start at zero here. copyFields(model, context) copies them from another
    // model.
    m_itemCnt = 0;
    m_selectedIndex = 0;
    m_formattedText = new BI.TextBuffer();

		// m_link stays null here until copyFields sets it from the source.
		m_formControl = (FormControl)IA.getDstCopy(model.m_formControl, context);
    m_data = (ControlFormula)IA.newInstance(model.m_data, context);
	}  

	DropDownModel(FormControl formControl){

    m_itemCnt = 0;
    m_selectedIndex = 0;
    m_formattedText = new BI.TextBuffer();
      
		m_formControl = formControl;
		m_data = new ControlFormula(formControl);
	}

  protected BI.InstanceCopyable newCopy(BI.CopyContext context){
    
    return new DropDownModel(this, context);
  }

	protected void copyFields(BI.Copyable model, BI.CopyContext context){

		super.copyFields(model, context);

		// get object specific state.
		DropDownModel t = (DropDownModel)model;
	
		// copy model state.
		m_data.copy(t.m_data, context);
		// On an undo save the source's current link is kept in m_linkToSave; on an undo rollback
		// the source's saved link is taken over.
		if(context.isUndoSave())
			m_linkToSave = t.m_link;
		else if(context.isUndoRollback())
			m_link = t.m_linkToSave;

    // m_link then becomes a new ControlFormula copied from the source's link, or null when the
    // source has none, so the two models do not share a link object.
    if (t.m_link != null)
    {
  		m_link = new ControlFormula(m_formControl);
	  	m_link.copy(t.m_link, context);
    }
    else
      m_link = null;
		m_itemCnt = t.m_itemCnt;
		m_selectedIndex = t.m_selectedIndex;
		m_formattedText.copy(t.m_formattedText);
	}

	public FormControl getFormControl(){
	    
		return(m_formControl);
	}

  protected ParsedFormula getCellLinkFormula(){
	    
		return(m_link != null ? m_link.getFormula() : null); 
	}
  
  protected BI.TextBuffer getItemText(int nIndex, boolean stripLineFeeds){

		// Cleared first so an out-of-range index or a missing data point returns an empty buffer.
		// Indexes are 1-based: nIndex 3 reads data point 2.
		m_formattedText.clear();

		if((nIndex > 0) && (nIndex <= this.getNumItems())){

			BI.CellValue d = m_data.getDataPoint(nIndex - 1);
			if(d != null)
      {
        BI.FormattedText t = new BI.FormattedText();
				d.getFormattedText(t, this.getGroup());
        if (stripLineFeeds)
          t.removeCRLFs();
  			m_formattedText.append(t);
      }
		}
		return(m_formattedText);
	}

  protected int getNumItems(){
	    
		return(m_itemCnt);
	}

  protected ParsedFormula getRangeFormula(){
	    
		ParsedFormula f = null;

		if(m_data != null)
      f = m_data.getFormula();
		return(f);
	}

	protected int getSelection(){
    
    // When the sheet reports type 1 for the link's first cell, its number becomes the selection,
    // truncated by the cast (2.7 gives 2). It is then capped at the item count, but nothing raises
    // a negative value.
    if (m_link != null && this.getSheet().getType(m_link.getRow1(), m_link.getCol1()) == 1)
      m_selectedIndex = (int)this.getSheet().getNumber(m_link.getRow1(), m_link.getCol1());
    
    int numItems = getNumItems();
    if (m_selectedIndex > numItems)
      m_selectedIndex = numItems;
      
		return(m_selectedIndex);
	}

  private Sheet getSheet() {
    return m_formControl.getSheet();
  }
  
  protected boolean is3dShading()
  {
    return m_formControl.m_b3DShading;
  }
  
	protected void recalc(){
		
		m_data.invalidate();
		if(m_link != null)
			m_link.invalidate();
	}

	protected void setCellLinkFormula(ParsedFormula formula, boolean save) throws CellException
  {
	    
		// The link is created on first use; with save true the current selection is written into
		// it at once.
		if(m_link == null)
			m_link = new ControlFormula(m_formControl);
		m_link.setFormula(formula);
		m_link.recalc();
		if(save)
			m_link.putDataPoint(m_selectedIndex);
	}

	/**
	 * Writes value to the first cell of the link range, and does nothing when there is no link or
	 * its formula yields no range.
	 */
	public void setSelValue(int value) throws CellException
  {
    ParsedFormula formula = getCellLinkFormula();
    CellRange rg = new CellRange();
    if (formula != null && formula.getRange(rg))
    {
      int link_row = rg.getRow1();
      int link_col = rg.getCol1();      
      Sheet sheet = this.getSheet();
      sheet.setNumber(link_row, link_col, value); 
    }
	}
	protected void setItemCount(int itemCnt){
		m_itemCnt = itemCnt;
	}

	/**
	 * formula must be a Z.CompiledFormula or the cast throws ClassCastException. The item count is
	 * refreshed from the data's row count only when save is true.
	 */
	protected void setRangeFormula(ParsedFormula formula, boolean save) throws CellException
  {
		// For a FlaggedRefToken first token, its flags are reset before the formula becomes the list source.
		Z.FormulaToken tok = ((Z.CompiledFormula)formula).m_firstToken;
		if(tok instanceof Z.FlaggedRefToken)
			((Z.FlaggedRefToken)tok).m_flags = 0;

		m_data.setFormula(formula);
		m_data.recalc();
		if(save)
			this.setItemCount(m_data.getDataPointCountInRows());
	}

  protected void setSelection(int selectedItemIndex, boolean verify)
  {
    // With verify the index is clamped to 0 through the item count: 9 with 5 items becomes 5, and
    // -1 becomes 0. Without verify any value is stored.
    if (verify)
    {
      if (selectedItemIndex > getNumItems())
      {
        selectedItemIndex = getNumItems();
      }
      else if (selectedItemIndex < 0)
  		{
        selectedItemIndex = 0;
      }
    }        
    m_selectedIndex = selectedItemIndex;
    if (m_link != null)
    {
      // A CellException from either write drops the link, so later selections stay only in the
      // model.
      try
      {
        m_link.putDataPoint(m_selectedIndex);
	      this.setSelValue(m_selectedIndex);
      }
      catch (CellException e)
      {
        m_link = null;
      }
    }
  }
  
  void setCell(int row, int col)
  {
    m_row = row;
    m_col = col;
  }
  
  protected void setTextSelection(int selectedItemIndex, boolean verify)
  {
    if (verify)
    {
      if (selectedItemIndex > getNumItems())
      {
        selectedItemIndex = getNumItems();
      }
      else if (selectedItemIndex < 0)
  		{
        selectedItemIndex = 0;
      }
    }        
    
    m_selectedIndex = selectedItemIndex;
    // Index 0 writes nothing, and other indexes write the item's text to the cell set by
    // setCell(row, col).
    if (m_link != null && selectedItemIndex > 0)
    {
      try
      {
        BI.TextBuffer selectedText = getItemText(selectedItemIndex, true);
        m_link.putCellValue(m_row, m_col, selectedText);
      }
      catch (CellException e)
      {
        m_link = null;
      }
    }
  }

  public void setUse3dShading(boolean bUse)
  {
    m_formControl.m_b3DShading = bUse;
  }
  
	/**
	 * getFormula(idx), getFormulaContainer(idx) and getFormulaCount() number only the parts that
	 * are formulas, data before link. If the data is not a formula, index 0 is the link, so all
	 * three must stay in step.
	 */
	protected ParsedFormula getFormula(int idx)
  {
		int i = 0;
		if((m_data != null) && m_data.isFormula())
    {
			// i++ compares before incrementing, so the data takes index 0 when it is a formula and
			// the link takes the next free index. When the data is not a formula, idx 0 gives the
			// link.
			if(i++ == idx)
				return(m_data.getFormula());
		}
      
		if((m_link != null) && m_link.isFormula())
    {
			if(i++ == idx)
				return(m_link.getFormula());
		}
		return(null);
	}

	protected FormulaSource getFormulaContainer(int idx)
  {
		int i = 0;
		if((m_data != null) && m_data.isFormula())
    {
			if(i++ == idx)
				return(m_data);
		}

		if((m_link != null) && m_link.isFormula()){
			if(i++ == idx)
				return(m_link);
		}
		return(null);
	}

	protected int getFormulaCount()
  {
		int cnt = 0;
		if((m_data != null) && m_data.isFormula())
			++cnt;
		if((m_link != null) && m_link.isFormula())
			++cnt;
		return(cnt);
	}
   
  protected void setFormulaText(String formula) {
    
    m_formula = formula;
  }

  protected String getFormulaText() {
	    
    return m_formula;
  }
  
  public int getStreamStart()
  {
    return m_nStreamStart;
  }
  
  public void setStreamStart(int nStreamStart)
  {
    m_nStreamStart = nStreamStart;
  }
  
  public byte getCheckState()
  {
    return m_nOrigCheckState;
  }
  
  public void setCheckState(byte nOrigCheckState)
  {
    m_nOrigCheckState = nOrigCheckState;
  }
  
}
