/*
 * Builds a text box's text and its font runs from a parsed XML text body. ParseRichText walks
 * paragraphs and runs in document order and appends each run's text to one buffer. For each run
 * with a properties element, it records a run that starts at the buffer's current length, with a
 * font built by readFont. Fill colours are read through the text box reader given at construction.
 */
package R;

import O.TextRun;
import O.TextBoxContent;
import O.TextFont;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a DrawingML text body (a:p paragraphs of a:r runs) into rich text: paragraphs are joined
 * by line breaks, and each run with properties (a:rPr) starts a run of its own font.
 */
public class TextBodyReader
{
	private final Book	book;
	private final TextBoxReader	reader;

	public TextBodyReader(Book book, TextBoxReader reader)
	{
		this.book	= book;
		this.reader	= reader;
	}

	public void ParseRichText(TextBoxContent text, Element txBody)
	{
		StringBuilder	chars	= new StringBuilder();
		ArrayList		runs	= new ArrayList();
		for(Node p = txBody.getFirstChild(); p != null; p = p.getNextSibling())
		{
			if(!"a:p".equals(p.getNodeName()))
				continue;
			// A newline separates paragraphs but never leads the text, so empty paragraphs at the
			// start add nothing.
			if(chars.length() > 0)
				chars.append('\n');
			for(Node r = p.getFirstChild(); r != null; r = r.getNextSibling())
			{
				// A break inside a paragraph adds a newline. It then falls to the skip below,
				// since it is not a run.
				if("a:br".equals(r.getNodeName()))
					chars.append('\n');
				if(!"a:r".equals(r.getNodeName()))
					continue;
				Element rPr = EI.RawXmlReader.getChildNodeByTagName(r, "a:rPr");
				if(rPr != null)
				{
					TextRun run	= new TextRun();
					// The position is taken before the run's own text is appended, so the run
					// covers that text and everything after it up to the next run.
					run.m_iPos	= chars.length();
					run.m_font	= readFont(rPr);
					runs.add(run);
				}
				Element t = EI.RawXmlReader.getChildNodeByTagName(r, "a:t");
				if(t != null)
					chars.append(EI.RawXmlReader.getValue(t));
			}
		}
		text.setText(chars.toString());
		if(!runs.isEmpty())
			text.getCharBuffer().m_textRuns	= new O.TextRuns((TextRun[])runs.toArray(new TextRun[runs.size()]));
	}

	// sz is in hundredths of a point, the font's height in twips.
	private TextFont readFont(Element rPr)
	{
		TextFont font	= new TextFont(book.getGroup());
		if(EI.RawXmlReader.hasAttribute(rPr, "sz"))
			font.m_nHeight	= EI.RawXmlReader.getAttributeAsInt(rPr, "sz") / 5;
		font.m_bBold		= EI.RawXmlReader.getAttributeAsBoolean(rPr, "b");
		font.m_bItalic		= EI.RawXmlReader.getAttributeAsBoolean(rPr, "i");
		font.m_bUnderline	= EI.RawXmlReader.hasAttribute(rPr, "u") && !"none".equals(EI.RawXmlReader.getAttribute(rPr, "u"));
		font.m_bStrikeout	= EI.RawXmlReader.hasAttribute(rPr, "strike") && !"noStrike".equals(EI.RawXmlReader.getAttribute(rPr, "strike"));
		Element e;
		if((e = EI.RawXmlReader.getChildNodeByTagName(rPr, "a:latin")) != null && EI.RawXmlReader.hasAttribute(e, "typeface"))
			font.m_name	= EI.RawXmlReader.getAttribute(e, "typeface");
		if((e = EI.RawXmlReader.getChildNodeByTagName(rPr, "a:solidFill")) != null)
			font.setColor(new O.IndexedColor(reader.readSolidFill(e), 0));
		return font;
	}
}
