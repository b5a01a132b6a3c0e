package R;

import S.Shape;

import java.io.StringWriter;

/**
 * Writes a cell comment as a VML text box shape, followed by client data that gives its anchor,
 * row and column.
 */
public class CommentVmlSerializer extends VmlShapeWriter
{
	/*
	 *  Writes the shape type definition in VML:
	 *  <v:shapetype id="_x0000_t202" coordsize="21600,21600" o:spt="202"
	          path="m,l,21600r21600,l21600,xe" />
	 */

		public void SerializeShapeType(StringWriter sw)
		{
			// The VML path draws a rectangle over the full 21600 by 21600 coordinate space.
			String  coordsize = "21600,21600";
			int		shape 	  = 202;
			String  path	  = "m,l,21600r21600,l21600,xe";
			// Writes the type id _x0000_t202, which the shape below references as #_x0000_t202;
			// VmlReader.ParseShapeType records the same 202.
			sw.write("<v:shapetype id=\"_x0000_t"+shape+"\" coordsize=\""+coordsize+"\" o:spt=\""+shape+"\" path=\""+path+"\" />");
		}


	/*
	 *  Writes the comment shape in VML: the shape type, the shape with its
	 *  shadow and textbox, and the client data.
	 */

	public void Serialize(StringWriter sw, Shape obj, DrawingXmlContext vmlCBook)
	{
		/*
		 * this class should be instantiated only with comments,
		 * so the obj type is not checked here.
		 */
		SerializeShapeType(sw);

		// Every shape is written with id _x0000_s0 and style visibility:hidden.
		sw.write ("<v:shape id=\"_x0000_s0\" type=\"#_x0000_t202\" style=\"visibility:hidden\" fillColor=\"#ffffe1\" o:insetmode=\"auto\">");
		sw.write("<v:shadow on=\"t\" color=\"black\" obscured=\"t\" />");

		sw.write ("<v:textbox style=\"mso-direction-alt:auto\">");

		// The text is XML-encoded. A shape without text content writes an empty div.
		sw.write ("<div style=\"text-align:left\">" + XmlText.encodeXML(obj.m_ct != null ? obj.m_ct.getText() : "") + "</div>");
		sw.write("</v:textbox>");

		// the client data section
		GetAnchorValue(sw,obj);

		// time to end our shape
		sw.write("</v:shape>");
	}


	// writes the client data section with anchor, row and column
	private void GetAnchorValue(StringWriter sw, Shape cC)
	{
		// Any object other than S.AutoShape fails here with ClassCastException.
		S.AutoShape shape = (S.AutoShape) cC ;	// the instance is a comment

		// These are written as x:Row and x:Column after the anchor.
		short row	= shape.getRow();
		short col	= shape.getCol();

		// get the anchor value
		String anchor = GetAnchorValue(cC);

		// VmlReader.parseClientData reads these children by tag name. The Anchor text must be the eight
		// comma-separated values that VmlReader.setAnchor splits.
		sw.write("<x:ClientData ObjectType=\"Note\">");
		// True means the note moves and resizes along with the cells under it.
		sw.write("<x:MoveWithCells>True</x:MoveWithCells>");
		sw.write("<x:SizeWithCells>True</x:SizeWithCells>");
		sw.write("<x:Anchor>"+anchor+"</x:Anchor>");
		sw.write("<x:Row>"+row+"</x:Row>");
		sw.write("<x:Column>"+col+"</x:Column>");
		sw.write("</x:ClientData>");
	}

}
