/*
 * Shows that ListenerList ignores a second add of the same listener, and that a snapshot iterator
 * walks the listeners present when it was taken even after one is removed during the walk.
 */
package BI;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ListenerListTest
{
  @Test
  public void snapshotWalkStillVisitsListenerRemovedDuringIt()
  {
    ListenerList list = new ListenerList() {};
    EventListener l1 = new EventListener() {}, l2 = new EventListener() {};
    list.addListener(l1);
    list.addListener(l2);
    list.addListener(l1);
    assertEquals(2, list.size());

    List<Object> seen = new ArrayList<>();
    for (Iterator it = list.snapshotIterator(); it.hasNext();)
    {
      seen.add(it.next());
      // Removing l2 while standing on l1 still lets the snapshot yield l2 next, yet the list
      // itself ends with only l1.
      list.removeListener(l2);
    }
    assertEquals(Arrays.asList(l1, l2), seen);
    assertEquals(1, list.size());
    assertSame(l1, list.getListener(0));
  }
}
