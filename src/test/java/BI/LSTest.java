/*
 * Checks that LS.getWeightTable keeps one table per group and locale, uses the group's UI locale
 * when none is given, falls back to that table for a locale in the internal range, and that
 * compare orders text by the table's weights.
 */
package BI;

import static org.junit.Assert.*;

import org.junit.Test;

public class LSTest
{
  @Test
  public void weightTablesArePerLocaleCachedPerGroupAndCompareText()
  {
    Group group = new Group();
    LS table = LS.getWeightTable(group);
    assertSame(table, LS.getWeightTable(group, group.getUILocale()));
    assertSame(table, LS.getWeightTable(group, 1 << 29)); // internal locale falls back
    LS other = LS.getWeightTable(group, 1033);
    assertNotSame(table, other);
    assertSame(other, LS.getWeightTable(group, 1033));
    assertNotSame(table, LS.getWeightTable(new Group()));

    assertTrue(table.compare("abc", "abd") < 0);
    // A string that is a prefix of another sorts first.
    assertTrue(table.compare("ab", "abc") < 0);
    assertEquals(0, table.compare("abc", "abc"));
    assertTrue(table.compare("B", "a") < 0);
    // characters the table lists weigh before those it does not (Greek alpha)
    assertTrue(table.compare("\u1E00", "\u03B1") < 0);
    assertTrue(table.compare("\uFF21x", "\u03B1") < 0);
    // A null group still yields a table, here ordering alpha before beta.
    assertTrue(LS.getWeightTable(null, 1033).compare("\u03B1", "\u03B2") < 0);
  }
}
