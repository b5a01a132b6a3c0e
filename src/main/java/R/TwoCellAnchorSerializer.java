/*
 * Writes an auto shape as an xdr:twoCellAnchor element with editAs set to oneCell, holding the
 * anchor, the shape's stored OpenXML and empty client data, in that order. A shape with no stored
 * OpenXML writes nothing.
 */
package R;

import S.Shape;

import java.io.StringWriter;

/**
 * Serializes a shape's OpenXML in 'twoCellAnchor' format.
 */
public class TwoCellAnchorSerializer
extends ShapeAnchorSerializer
{
	@Override
	public void Serialize(StringWriter w, Shape shape, DrawingXmlContext catIds)
	{
		// A shape that is not an S.AutoShape fails this cast.
		final String s	= ((S.AutoShape)shape).getOpenXMLStringBuffer();
		if(s != null)
		{
			w.write("<xdr:twoCellAnchor editAs=\"oneCell\">");
			writeAnchor(shape, w, catIds);
			w.write(s);
			w.write("<xdr:clientData/>");
			w.write("</xdr:twoCellAnchor>");
		}
	}

	@Override
	protected void writeNonVisualProperties(StringWriter w, Shape shape, DrawingXmlContext catIds)
	{
		final BI.TextBuffer	name	= new BI.TextBuffer();
		// The client data ID becomes the id, and the shape name fills both name and descr.
		final String	id = String.valueOf(shape.getClientData().getID());
		final String	shapeName = shape.getName(name).toString();
		w.write("<xdr:cNvPr id=\"" + id + "\" name=\"" + shapeName + "\" descr=\"" + shapeName + "\" />");
	}

}
