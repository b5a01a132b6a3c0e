/*
 * Annotation-typed interface with a single String element named value.
 */
package SI;

import java.lang.annotation.Annotation;

public interface PublishedName extends Annotation {
    String value();
}
