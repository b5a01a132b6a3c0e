/*
 * Reads a sheet's VML drawing elements into drawing objects. ParseShapeType records shape type ids
 * in the context. ParseShape adds an auto shape and fills it from the element's style, client data
 * and textbox. ParseDropDown adds a drop-down control and sets its anchor, cell link, input range
 * and selection. Anchors come from the eight comma-separated numbers of an x:Anchor element, whose
 * offsets are scaled against the sizes the sheet's drawing reports for the anchor's cells.
 */
package R;

import BI.AccessException;

import com.mirafen.CellException;

import java.util.Hashtable;

import org.w3c.dom.Element;

public class VmlReader
{
	public VmlReader()
	{

	}

	/**
	 * Records the shape type id in ctx.shapeTypes against the number 202, stored as a string; this is the
	 * same number CommentVmlSerializer writes for the shape type.
	 */
	public void ParseShapeType(Element xShapeType, Sheet sheet, DrawingXmlContext ctx) throws AccessException
	{
		String id		= EI.RawXmlReader.getAttribute(xShapeType, "id");
		int    shapeId	= 202;

		sheet.getDrawingImpl();
		// A repeated id replaces the earlier entry.
		ctx.shapeTypes.put(id, shapeId +"");
	}

	/**
	 * Adds an auto shape of kind 4 with a new ShapeAnchor anchor, then reads style, client data and text
	 * flow from the element, in that order.
	 */
	public void ParseShape(Element xShape, Sheet sheet) throws AccessException
	{
		SheetDrawing          drawing      = sheet.getDrawingImpl();
		// The shape starts with an empty ShapeAnchor, which setAnchor later fills through
		// getClientAnchor.
		S.AutoShape shape        = (S.AutoShape) drawing.addAutoShape((short) 4, new ShapeAnchor());

		applyStyle(shape, xShape);
		addAutoShape(shape, xShape);
		parseClientData(shape, xShape);
		setTextFlow(shape, xShape);
	}

	/**
	 * Adds a drop-down (a shape of ObjectType Drop) with its anchor, cell link, input range and
	 * selection.
	 */
	public DropDown ParseDropDown(Element xShape, Sheet sheet) throws AccessException, CellException
	{
		// Type 20 is a drop-down case of SheetDrawing.addFormControl, so the cast holds.
		DropDown		control		= (DropDown) sheet.getDrawingImpl().addFormControl((short) 20, new ShapeAnchor());
		Element	xClientData	= EI.RawXmlReader.getChildNodeByTagName(xShape, "x:ClientData");
		// setAnchor catches and prints its own exceptions, so the control is returned even with a
		// bad anchor.
		setAnchor(control, EI.RawXmlReader.getChildNodeByTagName(xClientData, "x:Anchor"));
		Element	e;
		if ((e = EI.RawXmlReader.getChildNodeByTagName(xClientData, "x:FmlaLink")) != null)
			control.setCellLink(EI.RawXmlReader.getValue(e));
		if ((e = EI.RawXmlReader.getChildNodeByTagName(xClientData, "x:FmlaRange")) != null)
			control.setRange(EI.RawXmlReader.getValue(e));
		// A non-numeric x:Sel throws NumberFormatException out of this method.
		if ((e = EI.RawXmlReader.getChildNodeByTagName(xClientData, "x:Sel")) != null)
			control.setValue(Integer.parseInt(EI.RawXmlReader.getValue(e).trim()));
		return control;
	}

	private void setTextFlow(S.AutoShape shape, Element xShape)
	{
		Element xText = EI.RawXmlReader.getChildNodeByTagName(xShape, "v:textbox");
		if (shape.m_ct != null && xText != null)
			shape.m_ct.setText(xText.getTextContent());
		String  style = EI.RawXmlReader.getAttribute(xText, "style");
		Hashtable    styleMap = parseStyle(style);
		applyTextFlow(shape, styleMap);
	}

	private void applyTextFlow(S.AutoShape shape, Hashtable table)
	{
		// layout-flow is looked up only when mso-layout-flow-alt is absent.
		String flow = (String) table.get("mso-layout-flow-alt");

		if (flow==null)
		{
			flow = (String) table.get("layout-flow");
			if (flow!=null && flow.equalsIgnoreCase("vertical"))
			{
				// vertical text flow is not applied
			}
			return;
		}
	}

	private void parseClientData(S.AutoShape shape, Element xShape)
	{
		Element xClientData = EI.RawXmlReader.getChildNodeByTagName(xShape, "x:ClientData");

		Element xAnchor = EI.RawXmlReader.getChildNodeByTagName(xClientData, "x:Anchor");
		setAnchor(shape, xAnchor);

		Element xRow = EI.RawXmlReader.getChildNodeByTagName(xClientData, "x:Row");
		int 	row = 0;
		// Row and column are set only when present and are narrowed to short.
		if (xRow!=null)
		{
			row = Integer.parseInt(EI.RawXmlReader.getValue(xRow));
			shape.setRow((short) row);
		}

		Element xCol = EI.RawXmlReader.getChildNodeByTagName(xClientData, "x:Column");
		int 	col = 0;
		if (xCol!=null)
		{
			col = Integer.parseInt(EI.RawXmlReader.getValue(xCol));
			shape.setCol((short) col);
		}
	}

	/**
	 * Column offsets become 1024ths of the size and row offsets 256ths, each size first scaled by
	 * 96/1440; the column size is truncated to int, the row size is not. Example: pixelSize.left
	 * 1440 gives 96, so s.left 48 gives 48*1024/96 = 512. A zero size leaves the offset zero.
	 */
	public void convertShapeOffsetsFromEmus(ShapeAnchor anchor, O.DrawingRect pixelSize,
											O.Rect s)
	{
		if (pixelSize.left == 0)
			anchor.m_nColOffset1 = 0;
		else
			anchor.m_nColOffset1 = (short) ((int) ((double) s.left * 1024 / (int) (pixelSize.left / 1440.0 * 96)));

		if (pixelSize.right == 0)
			anchor.m_nColOffset2 = 0;
		else
			anchor.m_nColOffset2 = (short) ((int) ((double) s.right * 1024 / (int) (pixelSize.right / 1440.0 * 96)));

		if (pixelSize.top == 0)
			anchor.m_nRowOffset1 = 0;
		else
			anchor.m_nRowOffset1 = (short) ((int) ((double) s.top * 256 / (pixelSize.top / 1440.0 * 96)));

		if (pixelSize.bottom == 0)
			anchor.m_nRowOffset2 = 0;
		else
			anchor.m_nRowOffset2 = (short) ((long) ((double) s.bottom * 256) / (pixelSize.bottom / 1440.0 * 96));

	}

	private void setAnchor(S.Shape shape, Element xAnchor)
	{
		// Fewer than eight values, a non-number or a non-ShapeAnchor is caught and printed; fields
		// already set on the anchor stay set.
		try {
			String shapeAnchor = EI.RawXmlReader.getValue(xAnchor);
			String[] sa = shapeAnchor.trim().split(",");
			ShapeAnchor anchor;
			anchor = (ShapeAnchor) shape.getClientAnchor();
			
			// Even indexes hold cells and odd ones offsets, in the order col1, dx1, row1, dy1,
			// col2, dx2, row2, dy2. Example: "1, 15, 0, 10, 3, 15, 4, 4" gives col1 1, row1 0,
			// col2 3, row2 4.
			int r1 = Integer.parseInt(sa[2].trim());
			int c1 = Integer.parseInt(sa[0].trim());
			int r2 = Integer.parseInt(sa[6].trim());
			int c2 = Integer.parseInt(sa[4].trim());
			
			anchor.setRow1(r1);
			anchor.setCol1(c1);
			anchor.setRow2(r2);
			anchor.setCol2(c2);
			
            O.Rect simpleAnchor = new O.Rect();
            
            short dy1 =  (short) Integer.parseInt(sa[3].trim());
            short dx1 =  (short) Integer.parseInt(sa[1].trim());
            short dy2 =  (short) Integer.parseInt(sa[7].trim());
            short dx2 =  (short) Integer.parseInt(sa[5].trim());
            
            simpleAnchor.set(dx1, dy1, dx2, dy2);

			// getRCSize reads the cells set above, so they must be applied before the offsets are
			// converted.
			O.DrawingRect anchorSize = new O.DrawingRect();
            ((SheetDrawing) shape.m_dg).getRCSize(anchor, anchorSize);

            convertShapeOffsetsFromEmus(anchor, anchorSize, simpleAnchor);

			shape.setClientAnchor(anchor);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void addAutoShape(S.AutoShape shape, Element xShape)
	{
	}

	private void applyStyle(S.AutoShape shape, Element xShape)
	{
		String  xStyleValue	= EI.RawXmlReader.getAttribute(xShape, "style");
		Hashtable    styleMap	= parseStyle(xStyleValue);
		applyVisibility(shape, styleMap);
	}

	private void applyVisibility(S.AutoShape shape, Hashtable table)
	{
		String visibility = (String) table.get("visibility");

		if (visibility!=null)
		{
			// visibility is not applied
		}
	}

	private Hashtable parseStyle(String style)
	{
		Hashtable result = new Hashtable();

		if (style!=null)
		{
			// Example: "visibility:hidden; width:10pt" maps visibility to hidden and width to
			// 10pt; tokens without a colon are skipped, and a later duplicate name replaces the
			// earlier one.
			String[] tokens = style.split(";");
			for (int i=0;i<tokens.length;i++)
			{
				String pair		= tokens[i];
				int    colon	= pair.indexOf(':');

				if (colon>=0)
				{
					String name  = pair.substring(0, colon).trim();
					String value = pair.substring(colon+1).trim();

					result.put(name, value);
				}
			}
		}

		return result;
	}


}
