package AI;

import java.util.ArrayList;

/**
 * Generic element read from an XML subtree: its name, attributes and child elements in document order.
 */
public class XmlElement {

    final String name;
    /**
     * Untyped lists: attributes holds XmlAttribute and childElements holds XmlElement, each in the
     * order added.
     */
    final ArrayList attributes = new ArrayList();
    final ArrayList childElements = new ArrayList();

    public XmlElement(String name) {
        this.name = name;
    }

    public void addAttribute(XmlAttribute attribute) {
        this.attributes.add(attribute);
    }

    public void addChildElement(XmlElement element) {
        this.childElements.add(element);
    }
}
