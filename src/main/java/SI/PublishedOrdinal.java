/*
 * Annotation-typed interface with a single int element named value.
 */
package SI;

import java.lang.annotation.Annotation;

public interface PublishedOrdinal extends Annotation {
    int value();
}
