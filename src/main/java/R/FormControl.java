package R;

import S.ShapeGroup;

/**
 * Base class of form control drawing objects.
 */
public abstract class FormControl extends S.EmbeddedShape implements FormControlPart
{
	/**
	 * Make a copy for the specified destination context.
	 *
	 * @param src the source drawing object
	 * @param ctx the destination context
	 */
	protected FormControl(FormControl src, BI.CopyContext ctx)
	{
		super(src, ctx);
		// m_sheet is final, so a copy must set it here; it comes from IA.getDstCopy for ctx, not
		// from the source.
		m_sheet = (Sheet) IA.getDstCopy(src.m_sheet, ctx);
	}

	/**
	 * Construct a drawing object as a client of the sheet.
	 */
	public FormControl(Sheet sheet, SheetDrawing  editor, S.ClientAnchor anchor, short control)
	{
		// Delegates with forInsert set to false.
		this(sheet, editor, anchor, control, false);
	}

	/**
	 * Construct a drawing object as a client of the sheet.
	 * @param forInsert passed on to the base class.
	 */
	public FormControl(Sheet sheet, S.Drawing editor, S.ClientAnchor anchor, short control, boolean forInsert)
	{
		// m_sheet and m_eControl are set only after the base constructor returns, so the base
		// constructor cannot see them.
		super(editor, anchor, forInsert);
		m_sheet = sheet;
		m_eControl = control;
	}

	/**
	 * Construct a drawing object from a part as a client of the sheet.
	 */
	public FormControl(Sheet sheet, SheetDrawing editor, ShapeGroup part, short control)
	{
		// Same order as the anchor constructor: base first, then sheet and control type.
		super(editor, part);
		m_sheet = sheet;
		m_eControl = control;
	}

    /**
     * Construct a drawing object using the sheet's drawing.
     */
    public FormControl(Sheet sheet, S.ClientAnchor anchor, short control)
    {
        // Uses the sheet's own drawing as the editor.
        this(sheet, sheet.getDrawingImpl(), anchor, control);
    }

    /**
        * Construct a drawing object using the sheet's drawing.
        */
       public FormControl(Sheet sheet, ShapeGroup part, short control)
       {
           // Uses the sheet's own drawing as the editor for a control built from a part.
           this(sheet, sheet.getDrawingImpl(), part, control);
       }

	/**
	 * Construct a drawing object from a stub.
	 */
	public FormControl(Sheet sheet, S.EmbeddedShape.Stub stub, short control)
	{
		// The sheet and control type are set here because the stub path does not go through the
		// other constructors.
		super(stub);
		m_sheet = sheet;
		m_eControl = control;
	}

	/**
	 * Copy from an instance.
	 */
	protected void copyFields(BI.Copyable o, BI.CopyContext ctx)
	{
		// Base state is copied first. m_sheet is not copied because it is final and was already
		// set by the constructor.
		super.copyFields(o, ctx);
		FormControl index = (FormControl) o;
		// Only the control type and the 3D shading flag are copied here; everything else comes
		// from the base class.
		m_eControl = index.m_eControl;
		m_b3DShading = index.m_b3DShading;
	}

	/**
	 * Get the sheet this object belongs to.
	 * @return the sheet.
	 */
	public Sheet getSheet()
	{
		// For a copy this is the sheet given by the copy context, not the source's sheet.
		return m_sheet;
	}

	/**
	 * Get the formula count.
	 */
	public int getFormulaCount()
	{
		return 0;    // FIXME
	}

	/**
	 * Get one of the formulas.
	 * @param item the index of one of the formulas
	 * @return the formula or null if none
	 */
	public ParsedFormula getFormula(int item)
	{
		return null;    // FIXME
	}

	/**
	 * Get one of the formula containers.
	 * @param item the index of one of the formulas
	 * @return the formula container or null if none
	 */
	public FormulaSource getFormulaContainer(int item)
	{
		return null;    // FIXME
	}

	public void recalc()
	{
		// FIXME???
	}

	/**
	 * Release resources; nothing to do here.
	 */
	void release()
	{
	}

	/**
	 * Returns a value indicating whether only visible values are plotted.
	 */
	public boolean getPlotVisibleValuesOnly()
	{
		return false;
	}

	/**
	 * Get the cell decoration object for this receptor.
	 * @return the CellDecoration or null if there isn't one for this receptor.
	 */
	public CellDecoration getCellDecoration()
	{
		// Always null here.
		return null;
	}

	public void setFontsAsUsed()
	{
	}

	// information

	public final Sheet    m_sheet;         // the sheet containing the drawing
	/**
	 * Starts false for every constructor; copyFields carries it over.
	 */
	public boolean    m_b3DShading = false;		// used for check boxes so we can load/save it
	/**
	 * Every constructor sets it, and copyFields copies it from the source.
	 */
	public short 	  m_eControl;				// the type of the form control (radio, etc)
}
