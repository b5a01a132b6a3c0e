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
			if(chars.length() > 0)
				chars.append('\n');
			for(Node r = p.getFirstChild(); r != null; r = r.getNextSibling())
			{
				if("a:br".equals(r.getNodeName()))
					chars.append('\n');
				if(!"a:r".equals(r.getNodeName()))
					continue;
				Element rPr = EI.J_2.getChildNodeByTagName(r, "a:rPr");
				if(rPr != null)
				{
					TextRun run	= new TextRun();
					run.m_iPos	= chars.length();
					run.m_font	= readFont(rPr);
					runs.add(run);
				}
				Element t = EI.J_2.getChildNodeByTagName(r, "a:t");
				if(t != null)
					chars.append(EI.J_2.getValue(t));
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
		if(EI.J_2.hasAttribute(rPr, "sz"))
			font.m_nHeight	= EI.J_2.getAttributeAsInt(rPr, "sz") / 5;
		font.m_bBold		= EI.J_2.getAttributeAsBoolean(rPr, "b");
		font.m_bItalic		= EI.J_2.getAttributeAsBoolean(rPr, "i");
		font.m_bUnderline	= EI.J_2.hasAttribute(rPr, "u") && !"none".equals(EI.J_2.getAttribute(rPr, "u"));
		font.m_bStrikeout	= EI.J_2.hasAttribute(rPr, "strike") && !"noStrike".equals(EI.J_2.getAttribute(rPr, "strike"));
		Element e;
		if((e = EI.J_2.getChildNodeByTagName(rPr, "a:latin")) != null && EI.J_2.hasAttribute(e, "typeface"))
			font.m_name	= EI.J_2.getAttribute(e, "typeface");
		if((e = EI.J_2.getChildNodeByTagName(rPr, "a:solidFill")) != null)
			font.setColor(new O.IndexedColor(reader.readSolidFill(e), 0));
		return font;
	}
}
