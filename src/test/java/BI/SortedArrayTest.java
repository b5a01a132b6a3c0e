/*
 * Walks a SortedArray through ordered insertion, findItem lookups, duplicate removal that reports
 * how many items each survivor stood for, descending and comparator sorts, reversal, and appends
 * once sorting is off.
 */
package BI;

import static org.junit.Assert.*;

import org.junit.Test;

public class SortedArrayTest
{
  static final class N implements Copyable, Comparable<N>
  {
    final int v;
    N(int v) { this.v = v; }
    public Copyable clone(CopyContext ctx) { return this; }
    public void copy(Copyable src, CopyContext ctx) {}
    public int compareTo(N o) { return Integer.compare(v, o.v); }
  }

  private static String values(SortedArray list)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < list.getSize(); i++)
      sb.append(i > 0 ? "," : "").append(((N) list.getObject(i)).v);
    return sb.toString();
  }

  @Test
  public void sortedListAddsSearchesSortsAndRemovesDuplicates()
  {
    SortedArray list = new SortedArray(N.class);
    for (int v : new int[] { 30, 10, 20, 20 })
      list.addItem(new N(v));
    assertEquals("10,20,20,30", values(list));
    assertEquals(3, list.findItem(new N(30)));
    assertEquals(-1, list.findItem(new N(25)));

    // The counts are how many equal items each kept item stood for: one 10, two 20s, one 30.
    assertArrayEquals(new int[] { 1, 2, 1 }, list.removeDuplicates(true));
    assertEquals("10,20,30", values(list));
    list.setAllowDuplicates(false);
    // With duplicates off, adding 20 again returns the index of the 20 already there and leaves
    // the size at 3.
    assertEquals(1, list.addItem(new N(20)));
    assertEquals(3, list.getSize());

    list.sort(true);
    assertEquals("30,20,10", values(list));
    assertEquals(1, list.addItem(new N(25)));
    assertEquals(3, list.findItem(new N(10)));

    list.reverse();
    assertEquals("10,20,25,30", values(list));
    assertFalse(list.isDescending());
    assertEquals(2, list.findItem(new N(25)));

    ItemComparator byRemainder = (a, b) -> Integer.compare(((N) a).v % 7, ((N) b).v % 7);
    list.sort(byRemainder);
    // By remainder mod 7, 30, 10, 25 and 20 give 2, 3, 4 and 6, and findItem(17) finds 10 because
    // 17 also leaves 3.
    assertEquals("30,10,25,20", values(list));
    assertEquals(1, list.findItem(new N(17)));

    list.setSorted(false);
    list.setAllowDuplicates(true);
    // Once unsorted, a new 10 is appended at index 4, and removeDuplicates folds it into the
    // earlier 10 while keeping the order.
    assertEquals(4, list.addItem(new N(10)));
    assertArrayEquals(new int[] { 1, 2, 1, 1 }, list.removeDuplicates(true));
    assertEquals("30,10,25,20", values(list));
  }
}
