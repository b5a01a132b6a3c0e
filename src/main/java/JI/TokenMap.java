package JI;

import java.util.HashMap;

/**
 * Maps a namespace URI and local name to an enum token; no namespace is the empty URI.
 */
public final class TokenMap {

    private final HashMap<String, HashMap<String, Enum>> tokens = new HashMap<String, HashMap<String, Enum>>();

    TokenMap() {
    }

    void put(String namespaceURI, String localName, Enum token) {
        HashMap<String, Enum> locals = this.tokens.get(namespaceURI);
        if (locals == null) {
            locals = new HashMap<String, Enum>();
            this.tokens.put(namespaceURI, locals);
        }
        locals.put(localName, token);
    }

    public Enum getToken(String namespaceURI, String localName) {
        HashMap<String, Enum> locals = this.tokens.get(namespaceURI == null ? "" : namespaceURI);
        return locals == null ? null : locals.get(localName);
    }
}
