/*
 * Object array that can keep its items ordered under a comparator, with flags for direction and
 * duplicate handling. search does a binary search when sorted and a linear one otherwise, and
 * leaves cursor at the hit or, when sorted, at the insertion point; addItem inserts at that
 * cursor. setSorted and setAllowDuplicates update the flags and then re-sort or prune the stored
 * items to match. m_items mirrors the superclass storage through setArray so searches read items
 * directly.
 */
package BI;

/**
 * Flags in m_flags: 1 sorted, 2 descending, 4 allow duplicates, 8 check duplicates. The starting
 * value 1 is sorted ascending, with no duplicates allowed and no checking.
 */
public class SortedArray
  extends ObjectArray
{
  private ItemComparator comparator = null;
  private byte m_flags = 1;
  /**
   * Last hit or insertion point; search writes it and addItem reads it.
   */
  private int cursor = 0;
  private Copyable[] m_items;
  
  public SortedArray(Class componentType)
  {
    super(componentType);
  }
  
  /**
   * Keeps m_items pointing at the array handed to the superclass, so comparisons read the stored
   * items without casts.
   */
  protected void setArray(Object[] array)
  {
    super.setArray(array);
    this.m_items = (Copyable[])array;
  }
  
  public void setSorted(boolean sorted)
  {
    setSorted(sorted, false, null);
  }
  
  public void setSorted(boolean sorted, boolean descending, ItemComparator comparator)
  {
    // Any non-null comparator makes this true, so passing one always re-sorts even when nothing
    // changed.
    if ((sorted != isSorted()) || (descending != isDescending()) || (comparator != this.comparator) || (comparator != null))
    {
      setFlag(sorted, 1);
      setFlag(descending, 2);
      this.comparator = comparator;
      if (sorted) {
        sortItems(descending, this.comparator);
      }
    }
  }
  
  private void setFlag(boolean on, int flag)
  {
    if (on) {
      this.m_flags = ((byte)(this.m_flags | flag));
    } else {
      // flag ^ 0xFFFFFFFF is ~flag; clearing 2 from 7 gives 5.
      this.m_flags = ((byte)(this.m_flags & (flag ^ 0xFFFFFFFF)));
    }
  }
  
  public void setAllowDuplicates(boolean allow, boolean check)
  {
    // Turning duplicates off removes the ones already stored; the check flag is set either way.
    if (isAllowDuplicates() != allow)
    {
      setFlag(allow, 4);
      if (!allow) {
        removeAllDuplicates();
      }
    }
    setFlag(check, 8);
  }
  
  /**
   * With countCopies, returns how many copies each kept item had, in order: sorted [a,a,b,c,c,c]
   * becomes [a,b,c] with [2,1,3]. Otherwise returns null.
   */
  public int[] removeDuplicates(boolean countCopies)
  {
    DI.IntArray counts = null;
    if (countCopies)
    {
      counts = new DI.IntArray();
      counts.realloc(getSize());
    }
    int i;
    if (getSize() > 1)
    {
      i = 0;
      if (isSorted())
      {
        // Sorted items keep equal ones adjacent, so each run keeps its first item and loses the
        // rest.
        while (i < getSize())
        {
          int j = i;
          Copyable item = this.m_items[(i++)];
          while ((i < getSize()) && (compare(item, this.m_items[i]) == 0)) {
            i++;
          }
          int k = i - j;
          if (k > 1)
          {
            delete(j + 1, k - 1);
            // A run of 3 starting at 0 leaves i = 3 and k = 3; delete(1, 2) then sets i back to 1,
            // just after the kept item.
            i -= k - 1;
          }
          if (countCopies) {
            counts.add(k);
          }
        }
      }
      else
      {
        while (i < getSize())
        {
          Copyable item = this.m_items[(i++)];
          // Searches only after the current item; each match found is deleted and the search
          // repeated, so n counts the item and its copies.
          int m = search(item, i, getSize() - 1);
          int n = 1;
          while (m >= 0)
          {
            n++;
            delete(m, 1);
            m = search(item, i, getSize() - 1);
          }
          if (countCopies) {
            counts.add(n);
          }
        }
      }
      if (countCopies) {
        counts.shrink();
      }
    }
    else if ((getSize() == 1) && (countCopies))
    {
      // A single item counts as one copy.
      counts.add(1);
    }
    if (countCopies) {
      return counts.getArray();
    }
    return null;
  }
  
  private void removeAllDuplicates()
  {
    removeDuplicates(false);
  }
  
  public void setAllowDuplicates(boolean allow)
  {
    setAllowDuplicates(allow, true);
  }
  
  public boolean isSorted()
  {
    return (this.m_flags & 0x1) != 0;
  }
  
  public boolean isDescending()
  {
    return (this.m_flags & 0x2) != 0;
  }
  
  public boolean isAllowDuplicates()
  {
    return (this.m_flags & 0x4) != 0;
  }
  
  public boolean isCheckDuplicates()
  {
    return (this.m_flags & 0x8) != 0;
  }
  
  public int addItem(Copyable item)
  {
    if (getSize() > 0)
    {
      // -79 marks that no search has run yet.
      int i = -79;
      boolean bool = isAllowDuplicates();
      if ((!bool) && (isCheckDuplicates()))
      {
        // With duplicates forbidden and checking on, an equal item already present is returned by
        // index and nothing is added.
        i = findItem(item);
        if (i >= 0) {
          return i;
        }
      }
      if (isSorted())
      {
        if (i == -79) {
          // The result is ignored; the search runs only to leave cursor at the insertion point.
          findItem(item);
        }
        // An equal item found earlier leaves cursor on it, so the new item goes just before it.
        insert(item, this.cursor);
        return this.cursor;
      }
      // Unsorted with duplicates allowed appends by growing the array and writing the slot
      // directly.
      if (bool)
      {
        int j = getSize();
        setSize(j + 1, false);
        this.m_objects[j] = item;
        return j;
      }
    }
    // An empty array, and the unsorted cases without duplicates allowed, use the superclass add.
    return super.add(item);
  }
  
  public InstanceCopyable newInstance(CopyContext info)
  {
    return new SortedArray(getComponentType());
  }
  
  /**
   * Flags and comparator come from the source only when withSettings is true.
   */
  public void copyFrom(Copyable source, CopyContext info, boolean withSettings)
  {
    super.copyFrom(source, info, withSettings);
    if (withSettings)
    {
      SortedArray list = (SortedArray)source;
      this.m_flags = list.m_flags;
      this.comparator = list.comparator;
    }
  }
  
  public void reverse()
  {
    if (isSorted()) {
      // Reversing sorted items flips the descending flag so later searches still match the order.
      setFlag(!isDescending(), 2);
    }
    super.reverse();
  }
  
  private int compare(Copyable first, Copyable second)
  {
    return compareItems(first, second, this.comparator);
  }
  
  public void sort()
  {
    setSorted(true, false, null);
  }
  
  public void sort(boolean descending)
  {
    setSorted(true, descending, null);
  }
  
  public void sort(ItemComparator comparator)
  {
    setSorted(true, false, comparator);
  }
  
  public void sort(boolean descending, ItemComparator comparator)
  {
    setSorted(true, descending, comparator);
  }
  
  public int findItem(Copyable item)
  {
    return search(item, 0, getSize() - 1);
  }
  
  private int search(Copyable item, int low, int high)
  {
    // try the last hit first, then narrow the search range around it
    if ((this.cursor >= low) && (this.cursor <= high))
    {
      int i = compare(item, this.m_items[this.cursor]);
      if (i == 0) {
        return this.cursor;
      }
      if (isSorted())
      {
        if (isDescending()) {
          // Negating the comparison for descending order lets the same range narrowing apply.
          i = -i;
        }
        if (i < 0) {
          high = this.cursor - 1;
        } else {
          low = this.cursor + 1;
        }
      }
    }
    if (isSorted())
    {
      boolean bool = isDescending();
      while (low <= high)
      {
        int j = (low + high) / 2;
        int k = compare(item, this.m_items[j]);
        if (k == 0)
        {
          this.cursor = j;
          return j;
        }
        if (bool) {
          k = -k;
        }
        if (k < 0) {
          high = j - 1;
        } else {
          low = j + 1;
        }
      }
      // The loop ends with low == high + 1, so cursor becomes low; searching 25
      // in [10,20,30] leaves 2.
      this.cursor = (high >= low ? high : low);
    }
    else
    {
      while (low <= high)
      {
        if (compare(item, this.m_items[low]) == 0)
        {
          this.cursor = low;
          return low;
        }
        low++;
      }
      // An unsorted miss resets cursor to 0.
      this.cursor = 0;
    }
    return -1;
  }
}
