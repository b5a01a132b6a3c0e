/*
 * Annotation-typed interface with a single int element, ordinalBase.
 */
package SI;

import java.lang.annotation.Annotation;

public interface OrdinalBase extends Annotation {
    int ordinalBase();
}
