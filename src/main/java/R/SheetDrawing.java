package R;

import BI.AccessException;

import S.Shape;

public class SheetDrawing extends S.Drawing implements FormControlPart
{
	/**
	 * Construct a SheetDrawing without an id.
	 * @param sheet the sheet.
	 * @param view the view.
	 */
	public SheetDrawing(S.ShapeClient sheet, S.DrawingGroup view)
	{
		super(sheet, view);
	}

    /**
     * This constructor gives the drawing an id and an object kind; the two-argument one sets
     * neither.
     */
    public SheetDrawing(S.ShapeClient sheet, S.DrawingGroup view, int id, BI.ObjectKind type)
    {
        super(sheet, view, id, type);
    }

	protected SheetDrawing(SheetDrawing src, BI.CopyContext context)
	{
		super(src, context);
	}

	// Implementation of BI.InstanceCopyable

	protected BI.InstanceCopyable newCopy(BI.CopyContext ctx)
	{
		// copyFields adds nothing to the superclass copy, since this class keeps no fields of its
		// own.
		return new SheetDrawing(this, ctx);
	}

	protected void copyFields(BI.Copyable src, BI.CopyContext ctx)
	{
		super.copyFields(src, ctx);
	}

	/**
	 * Add a form control.
	 *
	 * Insert a form control onto the sheet.
	 *
	 * @param type	the type of the form control
	 * @param anchor the anchor describing the size and position.
	 * @return the new client, or null for an unsupported type
	 */
	public Shape addFormControl(short type, S.ClientAnchor anchor) throws AccessException
	{
		// This check runs before any control is created or added to the drawing.
		getClient().checkAllowNewShapes();
		Sheet sheet = Sheet.fromDrawingClient(getClient());

		// Codes 11 and 20 both build a DropDown and pass the code on; unlike the other controls it
		// gets no drawing argument.
		switch (type)
		{
			case 10:
			{
				CheckBox control = new CheckBox(sheet, this, anchor);
				addShape(control);
				return control;
			}
			case 6:
			{
				FieldButton control = new FieldButton(sheet, this, anchor);
				addShape(control);
				return control;
			}
			case 11:
			case 20:
			{
				DropDown control = new DropDown(sheet, anchor, type, false);
				addShape(control);
				return control;
			}
			case 5:
			{
				ChartObject control = new ChartObject(sheet, anchor);
				// setDefaults runs before addShape, so the control is complete when it joins the
				// drawing.
				control.setDefaults();	// will create the chart etc
				addShape(control);

				return control;
			}
			default:
				// An unknown type adds nothing and returns null.
				return null;
		}
	}

	/**
	 * Return the scripting API.
	 */
	protected S.Drawing.API createAPI()
	{
		return new API();
	}

	/**
	 * Convert offsets from EMUs.
	 * @param anchor the anchor
	 * @param s the offsets in EMUs
	 */
	public void convertShapeOffsetsFromEmus(ShapeAnchor anchor, O.Rect s)
	{
		// Offsets are 1024 per column width and 256 per row height, and sizes are multiplied by
		// 635 to match EMUs. A zero size gives a zero offset. For a column size of 64 the divisor
		// is 40640, so 20320 EMUs gives 512.
		O.DrawingRect pixelSize = new O.DrawingRect();
		getRCSize(anchor, pixelSize);

		// Each result must fit in a short; the cast keeps only the low 16 bits.
		if (pixelSize.left == 0)
			anchor.m_nColOffset1 = 0;
		else
			anchor.m_nColOffset1 = (short) (s.left * 1024. / (pixelSize.left * 635));

		if (pixelSize.right == 0)
			anchor.m_nColOffset2 = 0;
		else
			anchor.m_nColOffset2 = (short) (s.right * 1024. / (pixelSize.right * 635));

		if (pixelSize.top == 0)
			anchor.m_nRowOffset1 = 0;
		else
			anchor.m_nRowOffset1 = (short) (s.top * 256. / (pixelSize.top * 635));

		if (pixelSize.bottom == 0)
			anchor.m_nRowOffset2 = 0;
		else
			anchor.m_nRowOffset2 = (short) (s.bottom * 256 / (pixelSize.bottom * 635));
	}

    /**
     * Sizes are per cell, not for the whole span: the widths of col1 and col2 and the heights of
     * row1 and row2.
     */
    public void getRCSize(ShapeAnchor anchor, O.DrawingRect szRet)
    {
        Sheet sheet = Sheet.fromDrawingClient(getClient());

        szRet.left = sheet.convertColWidth(sheet.getColWidth(anchor.getCol1()), true);
        szRet.right = sheet.convertColWidth(sheet.getColWidth(anchor.getCol2()), true);
        szRet.top = sheet.getRowHeight(anchor.getRow1());
        szRet.bottom = sheet.getRowHeight(anchor.getRow2());
    }

	/**
	 * Convert offsets to EMUs.
	 * @param anchor the anchor
	 * @param s the converted size
	 */
	public void convertShapeOffsetsToEmus(ShapeAnchor anchor, O.Rect s)
	{
		int left;
		int right;
		int top;
		int bottom;

		O.DrawingRect pixelSize = new O.DrawingRect();
		getRCSize(anchor, pixelSize);

		// This is the inverse of convertShapeOffsetsFromEmus: m_nColOffset1 512 on a size-64 column gives
		// 512/1024*64*635 = 20320. Both directions truncate, so a round trip can drift by one
		// unit.
		left = (int) ((anchor.m_nColOffset1 / 1024.) * pixelSize.left * 635);
		right = (int) ((anchor.m_nColOffset2 / 1024.) * pixelSize.right * 635);
		top = (int) ((anchor.m_nRowOffset1 / 256.) * pixelSize.top * 635);
		bottom = (int) ((anchor.m_nRowOffset2 / 256.) * pixelSize.bottom * 635);

		s.set(left, top, right, bottom);
	}

	/** Scripting API. */
	public class API extends S.Drawing.API implements SF, FormControlDrawingAPI
	{
		private FormControlType drawingMode;

		public API()
		{
			super();
		}

		/**
		 * The kind of control the next one drawn on the sheet is.
		 */
		public void drawFormControl(FormControlType controlType)
		{
			// Only records the type for the next control drawn; nothing is created here.
			drawingMode = controlType;
		}

		public FormControlType getDrawingModeFormControl()
		{
			return drawingMode;
		}

		public ShapeCellPosition createShapeAnchor(double x1, double y1, double x2, double y2)
		{
			// The coordinates are stored as given and are turned into a client anchor only in
			// addFormControl.
			return new ShapeCellPosition(x1, y1, x2, y2);
		}

		public S.ShapeAPI addFormControl(FormControlType type, ShapeCellPosition anchor) throws AccessException
		{
			// The lock is held while the anchor is converted and the control added, and is
			// released even when that throws.
			this.getLock();
			try
			{
				S.ClientAnchor clientAnchor = SheetDrawing.this.getClient().getClientAnchor(null, anchor);
				Shape control = SheetDrawing.this.addFormControl(type.getValue(), clientAnchor);
				return control.getAPI();
			}
			finally
			{
				this.releaseLock();
			}
		}

		public ChartObject.API addChart(ShapeCellPosition anchor) throws AccessException
		{
			// Uses the chart control type and casts the returned API to ChartObject.API.
			return (ChartObject.API) addFormControl(FormControlTypes.eControlChart, anchor);
		}
	}
}
