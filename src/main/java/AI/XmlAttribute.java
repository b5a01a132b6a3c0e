/*
 * Immutable name and value pair for one element attribute.
 */
package AI;

public class XmlAttribute {

    private final String name;
    private final String value;

    public XmlAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
