package JI;

import java.util.HashMap;

/**
 * Namespace context: the default namespace of element tokens and the namespaces of token prefixes.
 */
public class Z_2 {

    final String defaultNamespace;
    private final HashMap<String, String> namespaces = new HashMap<String, String>();

    public Z_2(String defaultNamespace) {
        this.defaultNamespace = defaultNamespace == null ? "" : defaultNamespace;
    }

    public Z_2 add(String prefix, String uri) {
        this.namespaces.put(prefix, uri);
        return this;
    }

    /**
     * Returns a new context with the default namespace of sub and the prefixes of both, those of sub
     * winning.
     */
    public Z_2 merge(Z_2 sub) {
        Z_2 merged = new Z_2(sub.defaultNamespace);
        merged.namespaces.putAll(this.namespaces);
        merged.namespaces.putAll(sub.namespaces);
        return merged;
    }

    String getNamespace(String prefix) {
        return this.namespaces.get(prefix);
    }
}
