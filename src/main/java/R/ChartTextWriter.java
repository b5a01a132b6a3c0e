package R;

import java.io.StringWriter;

/**
 * Writes the text body of a chart's text element (a title, the legend, axis labels) as DrawingML:
 * one paragraph with the element's font and its text, if it has one.
 */
public class ChartTextWriter
{
	private final Book book;
	private final ChartXmlSerializer chartWriter;

	public ChartTextWriter(Book book, ChartXmlSerializer chartWriter)
	{
		this.book = book;
		this.chartWriter = chartWriter;
	}

	public void writeTextContainer(B.ChartText label, StringWriter writer)
	{
		O.TextFont font = label.getFont();
		// sz is the stored font height times five, so a height of 200 gives sz="1000". Bold and
		// italic are written as 1 or 0.
		writer.write("<a:bodyPr/><a:lstStyle/><a:p><a:pPr><a:defRPr sz=\"" + font.m_nHeight * 5 + "\" b=\""
				+ (font.m_bBold ? 1 : 0) + "\" i=\"" + (font.m_bItalic ? 1 : 0) + "\"><a:latin typeface=\""
				+ XmlText.encodeXML(font.m_name) + "\"/></a:defRPr></a:pPr>");
		String text = label.getText();
		// With null or empty text the paragraph holds only its properties, so the font settings
		// are still written.
		if (text != null && text.length() > 0)
			writer.write("<a:r><a:t>" + XmlText.encodeXML(text) + "</a:t></a:r>");
		writer.write("</a:p>");
	}
}
