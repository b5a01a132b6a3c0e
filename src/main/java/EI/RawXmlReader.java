package EI;

import JI.XmlReadException;
import JI.XmlReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads parts of an XML document by tag and attribute names as written, prefix included: from a
 * parsed DOM element, or from a stream reader positioned on an element.
 */
public class RawXmlReader {

	public static Document parseXML(InputStream in)
			throws ParserConfigurationException, SAXException, IOException {
		// a part the file lacks has no document
		if (in == null) {
			return null;
		}
		// A new factory each call with default settings, which are not namespace aware, so node
		// names keep their prefixes.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/** The first child element with the tag name, or null. */
	public static Element getChildNodeByTagName(Node parent, String tagName) {
		if (parent == null) {
			return null;
		}
		// Only direct children are searched, not all descendants as getElementsByTagName would.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tagName)) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The child elements with the tag name, in document order. */
	public static NodeList getChildNodesByTagName(Node parent, String tagName) {
		java.util.ArrayList<Node> found = new java.util.ArrayList<>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tagName)) {
				found.add(n);
			}
		}
		// A list fixed when made. An index past the end gives null, and a negative one throws.
		return new NodeList() {
			public Node item(int index) {
				return index < found.size() ? found.get(index) : null;
			}

			public int getLength() {
				return found.size();
			}
		};
	}

	public static boolean hasAttribute(Element e, String name) {
		return e != null && e.hasAttribute(name);
	}

	/** The attribute's value, or null when the element has no such attribute. */
	public static String getAttribute(Element e, String name) {
		// The DOM getAttribute gives "" for a missing attribute, so hasAttribute tells the two
		// apart.
		return hasAttribute(e, name) ? e.getAttribute(name) : null;
	}

	public static int getAttributeAsInt(Element e, String name) {
		// A missing attribute gives 0. Text that is not a number throws NumberFormatException.
		return toInt(getAttribute(e, name));
	}

	public static double getAttributeAsDouble(Element e, String name) {
		return toDouble(getAttribute(e, name));
	}

	public static boolean getAttributeAsBoolean(Element e, String name) {
		return toBoolean(getAttribute(e, name));
	}

	/** The element's text content. */
	public static String getValue(Element e) {
		return e.getTextContent();
	}

	public static boolean hasAttribute(XmlReader reader, String name)
			throws XmlReadException {
		return getAttribute(reader, name) != null;
	}

	/**
	 * The value of the current element's attribute, or null; the attributes are read to their end
	 * so that a later text read takes the element's text.
	 */
	public static String getAttribute(XmlReader reader, String name)
			throws XmlReadException {
		String value = null;
		for (Object attribute : reader.rawAttributes()) {
			// The first matching attribute wins, and the loop still goes on to the end.
			if (value == null && name.equals(attribute)) {
				value = reader.getRawText();
			}
		}
		return value;
	}

	public static int getAttributeAsInt(XmlReader reader, String name)
			throws XmlReadException {
		return toInt(getAttribute(reader, name));
	}

	public static double getAttributeAsDouble(XmlReader reader, String name)
			throws XmlReadException {
		return toDouble(getAttribute(reader, name));
	}

	public static boolean getAttributeAsBoolean(XmlReader reader, String name)
			throws XmlReadException {
		return toBoolean(getAttribute(reader, name));
	}

	/** The text of the element the reader is on. */
	public static String getValue(XmlReader reader)
			throws XmlReadException {
		return reader.getText();
	}

	public static double getValueAsDouble(XmlReader reader)
			throws XmlReadException {
		return toDouble(getValue(reader));
	}

	public static int getHexInt(String hex) {
		// Takes no 0x prefix: "FF" gives 255. Values above 7FFFFFFF, such as "FFFFFFFF", throw.
		return Integer.parseInt(hex.trim(), 16);
	}

	private static int toInt(String s) {
		// Whitespace around the number is allowed.
		return s == null ? 0 : Integer.parseInt(s.trim());
	}

	private static double toDouble(String s) {
		return s == null ? 0 : Double.parseDouble(s.trim());
	}

	private static boolean toBoolean(String s) {
		// Only "1" and "true" in any case are true. "0", "yes" and a missing value give false.
		return s != null && (s.equals("1") || s.equalsIgnoreCase("true"));
	}
}
