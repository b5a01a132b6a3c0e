package R;

import O.TextBoxContent;

import S.Shape;

import org.w3c.dom.Element;

/**
 *  Reads shape information.
 */
public class TextBoxReader
{
	// Attribs
	DrawingXmlContext 	director;		// Ref to reader's Director
	Sheet sheet;
	Book book;
	
	public TextBoxReader (DrawingXmlContext director)
	{
		this.director = director;
	}
	
	/**
	 * Reads the name, shape properties and text body of a text box into the shape.
	 */
	public void ParseTextBox (Shape shape, Element box)
	{		
		// find out the book...
		sheet = Sheet.fromDrawingClient(shape.m_dg.getClient());
		// Kept in a field because parseTextBody builds its rich-text reader from it, so this
		// method must run before any text body is parsed.
		book = sheet.getBook();
			
		/*
		   <xdr:twoCellAnchor>
		    <xdr:cNvPr id="4" name="TextBox 3"/>
		    <xdr:cNvSpPr txBox="1"/>
		    <xdr:spPr>
		      <a:xfrm>
		        <a:off x="5029199" y="161925"/>
		        <a:ext cx="1266825" cy="495300"/>
		      </a:xfrm>
		      <a:prstGeom prst="rect">
		        <a:avLst/>
		      </a:prstGeom>
		      <a:solidFill>
		        <a:srgbClr val="FFFF00"/>
		      </a:solidFill>
		    </xdr:spPr>
		    <xdr:txBody>
		      <a:bodyPr vertOverflow="clip" wrap="square" lIns="91440" tIns="45720" rIns="91440" bIns="45720" rtlCol="0">
		        <a:spAutoFit/>
		      </a:bodyPr>
		      <a:lstStyle/>
		      <a:p>
		        <a:r>
		          <a:rPr lang="en-US" strike="dblStrike" baseline="0"/>
		          <a:t>textbox</a:t>
		        </a:r>
		      </a:p>
		    </xdr:txBody>
		  </xdr:twoCellAnchor>

		*/

		Element elem;
		
		// Deal with the shape name...
		if ((elem=EI.RawXmlReader.getChildNodeByTagName(box, "xdr:nvSpPr")) != null)
			setShapeName(shape, elem);
		
		// Deal with the shape properties...
		if ((elem=EI.RawXmlReader.getChildNodeByTagName(box, "xdr:spPr")) != null)
			parseShapeProperties(shape, elem);
		
		// Deal with the text body...
		if ((elem=EI.RawXmlReader.getChildNodeByTagName(box, "xdr:txBody")) != null)
			parseTextBody(shape, elem);

		// Deal with the style...
		if ((elem=EI.RawXmlReader.getChildNodeByTagName(box, "xdr:style")) != null)
			;
		
	}
	
	/**
	 * Each child is looked up on its own and skipped when absent; of the fill children, only a
	 * solid fill currently changes the shape.
	 */
	private void parseShapeProperties (Shape jb, Element spPr)
	{
		Element elem;
		
		// Get the gradient fill
		if ((elem=EI.RawXmlReader.getChildNodeByTagName(spPr, "a:gradFill")) != null) {
			parseGradientFill(jb, elem);
		}

		// Get line info
		if ((elem=EI.RawXmlReader.getChildNodeByTagName(spPr, "a:ln")) != null) {
			parseLine(jb, elem);
		}

		// a:noFill?
		if ((elem=EI.RawXmlReader.getChildNodeByTagName(spPr, "a:noFill")) != null) {
		}

		// a:pattFill?
		if ((elem=EI.RawXmlReader.getChildNodeByTagName(spPr, "a:pattFill")) != null) {
			parsePatternFill(jb, elem);
		}

		// a:solidFill?
		if ((elem=EI.RawXmlReader.getChildNodeByTagName(spPr, "a:solidFill")) != null) {
			// The solid fill is read last, so it sets the fill colour no matter where it appears
			// among the children.
			int bg = readSolidFill(elem);
			jb.setFillColor(bg);
		}
	}
	
	private static void setShapeName (Shape jb, Element nvSpPr)
	{
		Element elem;
		if ((elem=EI.RawXmlReader.getChildNodeByTagName(nvSpPr, "xdr:cNvPr")) != null) {
			// A cNvPr without a name leaves the shape's current name unchanged.
			if (EI.RawXmlReader.hasAttribute(elem, "name"))
				jb.setName(EI.RawXmlReader.getAttribute(elem, "name"));
		}
	}
		

	public int readSolidFill (Element pnode)
	{
		// A new colour reader is built from the director on every call.
		return new P.DrawingColorReader(director.getBook()).readColor(pnode);
	}
	
	private void parseLine(Shape jb, Element aln)
	{
		Element elem;
		
		// @w="shape's line width in EMUs" indirectly set by line pen
		if (EI.RawXmlReader.hasAttribute(aln, "w" )) {
			// The width is in EMUs, which are turned into whole points.
			long w = EI.RawXmlReader.getAttributeAsInt(aln, "w");
			// There are 12700 EMUs per point: 25400 gives 2, 19050 (1.5) rounds up to 2, and
			// anything below 6350 gives 0.
			int pts = (int)Math.round( (double)w/12700.0 );
			jb.setLineWidth(pts);
		}
		
		// a:solidFill? indirectly set by line pen
		if ((elem=EI.RawXmlReader.getChildNodeByTagName(aln, "a:solidFill")) != null) {
			int fg = readSolidFill(elem);
			jb.setLineColor(fg);
		}
		
		// a:prstDash preset line dash
		if ((elem=EI.RawXmlReader.getChildNodeByTagName(aln, "a:prstDash")) != null) {
		}
	}
	
	private void parsePatternFill (Shape jb, Element pattFill)
	{

	}
	
	private void parseGradientFill (Shape jb, Element gradFill)
	{

	}
	
	/**
	 * The rich text is written into the object's own text model, using the book cached by
	 * ParseTextBox.
	 */
	private void parseTextBody (Shape jb, Element elem)
	{
		// Get the text model from the obj
		TextBoxContent mfText = jb.m_ct.getMFText();
		
		// Parse the rich text
		new TextBodyReader(book, this).ParseRichText(mfText, elem);
	}
	
	
}
