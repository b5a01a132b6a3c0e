package JI;

import java.util.HashMap;

/**
 * Namespace context: the default namespace of element tokens and the namespaces of token prefixes.
 */
public class TokenNamespaces {

    final String defaultNamespace;
    private final HashMap<String, String> namespaces = new HashMap<String, String>();

    public TokenNamespaces(String defaultNamespace) {
        this.defaultNamespace = defaultNamespace == null ? "" : defaultNamespace;
    }

    public TokenNamespaces add(String prefix, String uri) {
        this.namespaces.put(prefix, uri);
        return this;
    }

    /**
     * Returns a new context with the default namespace of sub and the prefixes of both, those of sub
     * winning.
     */
    public TokenNamespaces merge(TokenNamespaces sub) {
        TokenNamespaces merged = new TokenNamespaces(sub.defaultNamespace);
        merged.namespaces.putAll(this.namespaces);
        merged.namespaces.putAll(sub.namespaces);
        return merged;
    }

    String getNamespace(String prefix) {
        return this.namespaces.get(prefix);
    }
}
