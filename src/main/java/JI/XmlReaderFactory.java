package JI;

import AI.StaxXmlReader;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;

/**
 * Makes XML readers and the token maps they use; all readers of one instance share its factory.
 */
public class XmlReaderFactory {

    private final XMLInputFactory factory = XMLInputFactory.newInstance();

    public XmlReader createXMLReader(
            TokenNamespaces context, Class childTypeTokens, Class attributeTypeTokens, InputStream stream)
            throws XmlReadException {
        return new StaxXmlReader(this, getTokenMap(childTypeTokens, context, false),
                getTokenMap(attributeTypeTokens, context, true), stream, this.factory, context);
    }

    /**
     * Maps each constant of the enum class: prefix_local names local in the namespace of a prefix
     * known to the context; any other name is a local name in the default namespace, or in no
     * namespace for attributes.
     */
    public TokenMap getTokenMap(Class tokenType, TokenNamespaces context, boolean attributes) {
        TokenMap map = new TokenMap();
        for (Object constant : tokenType.getEnumConstants()) {
            Enum token = (Enum) constant;
            String name = token.name();
            int split = name.indexOf('_');
            String namespace = split > 0 ? context.getNamespace(name.substring(0, split)) : null;
            if (namespace != null) {
                map.put(namespace, name.substring(split + 1), token);
            } else {
                map.put(attributes ? "" : context.defaultNamespace, name, token);
            }
        }
        return map;
    }
}
