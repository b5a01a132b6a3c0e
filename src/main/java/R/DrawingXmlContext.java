package R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What the VML and DrawingML readers and writers of one book share: the book, and the shape type
 * ids read so far against their shape type numbers (as strings).
 */
public class DrawingXmlContext
{
	/**
	 * Filled while VML shape types are read. ParseShapeType receives this context.
	 */
	public Hashtable	shapeTypes	= new Hashtable();
	private final Book	book;

	public DrawingXmlContext(Book book)
	{
		this.book	= book;
	}

	/**
	 * The book the shapes are read into or written from.
	 */
	public Book getBook()
	{
		return book;
	}

	/**
	 * Reads the VML shapes (the boxes of comments, and drop-downs) of the sheet being read from the
	 * part file, a target of the sheet's relationships.
	 */
	public void ParseVmlShapes(EI.ZipPackage pkg, ReadContext context, String file) throws BI.AccessException, com.mirafen.CellException
	{
		Element root = readPart(pkg, file);
		Sheet sheet = context.sheetImpl();
		VmlReader vml = new VmlReader();
		// A missing or unreadable part gives a null root, and then no shapes are read.
		for (Node n = root != null ? root.getFirstChild() : null; n != null; n = n.getNextSibling())
		{
			// The order of the tests matters. A drop-down is also a v:shape, so its ObjectType
			// check must come before the plain shape case.
			if ("v:shapetype".equals(n.getNodeName()))
				vml.ParseShapeType((Element) n, sheet, this);
			else if ("v:shape".equals(n.getNodeName()) && "Drop".equals(EI.RawXmlReader.getAttribute(
					EI.RawXmlReader.getChildNodeByTagName(n, "x:ClientData"), "ObjectType")))
				vml.ParseDropDown((Element) n, sheet);
			else if ("v:shape".equals(n.getNodeName()))
				vml.ParseShape((Element) n, sheet);
		}
	}

	/**
	 * Reads the comments of the sheet being read into the text of its comment boxes at their
	 * cells; reader reads the fonts of the runs.
	 */
	public void ParseComments(EI.ZipPackage pkg, ReadContext context, String file, BookReader reader)
	{
		Element root = readPart(pkg, file);
		SheetDrawing drawing = root != null ? context.sheetImpl().getDrawingImpl() : null;
		NodeList list = EI.RawXmlReader.getChildNodesByTagName(EI.RawXmlReader.getChildNodeByTagName(root, "commentList"), "comment");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element comment = (Element) list.item(i);
			R.CellRange cell = new BI.A1ReferenceReader().getArea(EI.RawXmlReader.getAttribute(comment, "ref"));
			StringBuilder chars = new StringBuilder();
			ArrayList runs = new ArrayList();
			Element text = EI.RawXmlReader.getChildNodeByTagName(comment, "text");
			for (Node n = text != null ? text.getFirstChild() : null; n != null; n = n.getNextSibling())
			{
				// Top-level t text and the t text inside each r run are appended in document
				// order.
				if ("t".equals(n.getNodeName()))
					chars.append(EI.RawXmlReader.getValue((Element) n));
				if (!"r".equals(n.getNodeName()))
					continue;
				Element rPr = EI.RawXmlReader.getChildNodeByTagName((Element) n, "rPr");
				// A run without rPr adds text but no TextRun, so its text keeps the previous run's
				// font.
				if (rPr != null)
				{
					O.TextRun run = new O.TextRun();
					// A run starts at the current length, before its own text is appended. After
					// "Note: " (6 chars) the run starts at 6.
					run.m_iPos = chars.length();
					run.m_font = new O.TextFont(book.getDefaultFont());
					reader.readFont(rPr, run.m_font);
					runs.add(run);
				}
				Element t = EI.RawXmlReader.getChildNodeByTagName((Element) n, "t");
				if (t != null)
					chars.append(EI.RawXmlReader.getValue(t));
			}
			// Every auto shape whose row and column equal the comment's top-left cell gets the
			// text.
			for (int k = 0; k < drawing.getShapeCount(); k++)
			{
				S.Shape shape = drawing.getShapeImpl(k);
				if (shape instanceof S.AutoShape && ((S.AutoShape) shape).getRow() == cell.getRow1()
					&& ((S.AutoShape) shape).getCol() == cell.getCol1())
				{
					// A new ShapeText replaces any text the shape had before.
					shape.m_ct = new ShapeText();
					shape.m_ct.getMFText().setText(chars.toString());
					if (!runs.isEmpty())
						shape.m_ct.getMFText().getCharBuffer().m_textRuns = new O.TextRuns(
								(O.TextRun[]) runs.toArray(new O.TextRun[runs.size()]));
				}
			}
		}
	}

	/**
	 * Reads the text boxes of the drawing part file of the sheet being read, each placed by the
	 * cells of its two-cell anchor.
	 */
	public void ParseDrawings(EI.ZipPackage pkg, ReadContext context, String file) throws BI.AccessException
	{
		Element root = readPart(pkg, file);
		NodeList anchors = EI.RawXmlReader.getChildNodesByTagName(root, "xdr:twoCellAnchor");
		for (int i = 0; i < anchors.getLength(); i++)
		{
			Element anchor = (Element) anchors.item(i);
			Element sp = EI.RawXmlReader.getChildNodeByTagName(anchor, "xdr:sp");
			// Anchors holding no xdr:sp are skipped.
			if (sp == null)
				continue;
			ShapeAnchor rc = new ShapeAnchor();
			Element from = EI.RawXmlReader.getChildNodeByTagName(anchor, "xdr:from");
			Element to = EI.RawXmlReader.getChildNodeByTagName(anchor, "xdr:to");
			// A non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
			// caught here.
			rc.setCol1(Integer.parseInt(EI.RawXmlReader.getValue(EI.RawXmlReader.getChildNodeByTagName(from, "xdr:col"))));
			rc.setRow1(Integer.parseInt(EI.RawXmlReader.getValue(EI.RawXmlReader.getChildNodeByTagName(from, "xdr:row"))));
			rc.setCol2(Integer.parseInt(EI.RawXmlReader.getValue(EI.RawXmlReader.getChildNodeByTagName(to, "xdr:col"))));
			rc.setRow2(Integer.parseInt(EI.RawXmlReader.getValue(EI.RawXmlReader.getChildNodeByTagName(to, "xdr:row"))));
			S.Shape box = context.sheetImpl().getDrawingImpl().addAutoShape((short) 3, rc);
			new TextBoxReader(this).ParseTextBox(box, sp);
		}
	}

	// the root element of a part named by a target relative to the sheets' folder, null when the
	// file lacks it
	private static Element readPart(EI.ZipPackage pkg, String target)
	{
		try
		{
			// The part name is the target combined with xl/worksheets/ and given a leading slash.
			org.w3c.dom.Document doc = EI.RawXmlReader.parseXML(pkg.GetPart("/" + BookReader.CombinePath("xl/worksheets/", target)));
			return doc != null ? doc.getDocumentElement() : null;
		}
		catch (Exception ex)
		{
			// Any failure is printed and treated as an absent part.
			ex.printStackTrace();
			return null;
		}
	}
}
