package R;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The theme of a book: the colors of its color scheme, read from the theme part.
 */
public class Theme {
	// dk1, lt1, dk2, lt2, accent1 to accent6, hlink, folHlink in the scheme's order
	private final Color[] m_colors = { Color.black, Color.white, new Color(0x1F497D), new Color(0xEEECE1),
			new Color(0x4F81BD), new Color(0xC0504D), new Color(0x9BBB59), new Color(0x8064A2), new Color(0x4BACC6),
			new Color(0xF79646), new Color(0x0000FF), new Color(0x800080) };

	/**
	 * Reads the color scheme of the theme element.
	 */
	void readColorScheme(Element theme) {
		// A theme without a colour scheme leaves all twelve defaults in place.
		Element scheme = EI.RawXmlReader.getChildNodeByTagName(EI.RawXmlReader.getChildNodeByTagName(theme, "a:themeElements"),
				"a:clrScheme");
		int i = 0;
		// At most twelve scheme entries are read; non-element nodes such as whitespace are
		// skipped.
		for (Node n = scheme != null ? scheme.getFirstChild() : null; n != null && i < m_colors.length; n = n
				.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element srgb = EI.RawXmlReader.getChildNodeByTagName((Element) n, "a:srgbClr");
			Element sys = EI.RawXmlReader.getChildNodeByTagName((Element) n, "a:sysClr");
			String value = srgb != null ? EI.RawXmlReader.getAttribute(srgb, "val") : EI.RawXmlReader.getAttribute(sys, "lastClr");
			// An entry with no value keeps its default but still uses up its slot, so later
			// colours stay in scheme order.
			if (value != null)
				m_colors[i] = new Color(Integer.parseInt(value, 16));
			i++;
		}
	}

	/**
	 * The color of a cell's theme color index: 0 lt1, 1 dk1, 2 lt2, 3 dk2 (light and dark swap
	 * places), 4 on the accents and links.
	 */
	public Color getThemeColor(int index) {
		if (index < 4)
			index ^= 1;
		return m_colors[Math.max(0, Math.min(index, m_colors.length - 1))];
	}
}
