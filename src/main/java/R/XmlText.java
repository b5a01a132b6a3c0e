/*
 * Turns arbitrary text into a form that can sit in XML element content or attribute values by
 * replacing the five predefined-entity characters.
 */
package R;

/**
 * Text for XML files.
 */
public class XmlText
{
	/**
	 * text with &, <, >, " and ' written as entities.
	 */
	public static String encodeXML(String text)
	{
		// Null gives an empty string rather than failing.
		if (text == null)
			return "";
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
