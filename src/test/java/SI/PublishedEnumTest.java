/*
 * Checks that a PublishedEnum built from RetentionPolicy.CLASS starts with the constant's name as
 * its published name and no published ordinal. It also checks that setters replace both values and
 * that reading either value while it is unset throws ValueNotSetException with a fixed message.
 */
package SI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.lang.annotation.RetentionPolicy;

import org.junit.Test;

public class PublishedEnumTest {

    @Test
    public void publishesOrdinalAndName() {
        PublishedEnum published = new PublishedEnum(RetentionPolicy.CLASS);
        assertEquals("CLASS", published.getPublishedName());
        assertFalse(published.hasPublishedOrdinal());
        try {
            published.getPublishedOrdinal();
            // Reaching fail means the getter returned instead of throwing; the catch checks the
            // exact message text.
            fail();
        } catch (ValueNotSetException ex) {
            assertEquals("No published ordinal", ex.getMessage());
        }
        published.setPublishedOrdinal(7);
        published.setPublishedName("Class");
        assertEquals(7, published.getPublishedOrdinal());
        assertEquals("Class", published.getPublishedName());
        published.clearPublishedName();
        assertFalse(published.hasPublishedName());
        try {
            published.getPublishedName();
            fail();
        } catch (ValueNotSetException ex) {
            assertEquals("No published name", ex.getMessage());
        }
    }
}
