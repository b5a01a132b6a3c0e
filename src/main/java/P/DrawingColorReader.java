package P;

import org.w3c.dom.Element;

/**
 * Reads a DrawingML colour (the child of an a:solidFill or like element) of a book as 0xRRGGBB:
 * an sRGB value or a system colour's last value; any other colour reads as black.
 */
public class DrawingColorReader
{
	public DrawingColorReader(R.Book book)
	{
	}

	public int readColor(Element fill)
	{
		Element c;
		// An sRGB colour is tried first, so it wins when the fill holds both kinds.
		if((c = EI.RawXmlReader.getChildNodeByTagName(fill, "a:srgbClr")) != null)
			return EI.RawXmlReader.getHexInt(EI.RawXmlReader.getAttribute(c, "val"));
		// A system colour counts only with a lastClr; without one it reads as black.
		if((c = EI.RawXmlReader.getChildNodeByTagName(fill, "a:sysClr")) != null && EI.RawXmlReader.hasAttribute(c, "lastClr"))
			return EI.RawXmlReader.getHexInt(EI.RawXmlReader.getAttribute(c, "lastClr"));
		return 0;
	}
}
