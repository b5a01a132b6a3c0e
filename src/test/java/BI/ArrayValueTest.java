/*
 * Checks that an ArrayValue keeps a cell's number when grown and shrunk, and that copy makes an
 * equal array with cells of its own, which stops being equal once a value or the size differs.
 */
package BI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArrayValueTest
{
  @Test
  public void resizeCopyAndCompare()
  {
    ArrayValue a = new ArrayValue();
    a.setSize(2, 3);
    a.getValue(1, 2).setValue(4.0);
    // Growing to 3 by 4 must keep the number at 1,2; shrinking back gives the 2 by 3 array that b
    // copies.
    a.setSize(3, 4);
    assertEquals(4.0, a.getValue(1, 2).m_nNumber, 0.0);
    a.setSize(2, 3);

    ArrayValue b = new ArrayValue();
    b.copy(a);
    assertTrue(b.equals(a));
    assertNotSame(a.getValue(1, 2), b.getValue(1, 2));
    b.getValue(1, 2).setValue(5.0);
    assertFalse(b.equals(a));
    b.setSize(2, 2);
    assertFalse(b.equals(a));
  }
}
