package BI;

import com.mirafen.CellException;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Growable array whose backing array C has the component type given at construction; slots past
 * getSize() are always null.
 */
public class ObjectArray
  extends InstanceCopyable
{
  protected Object[] m_objects;
  private Class m_componentType;
  private int m_nSize = 0;
  
  public ObjectArray(Class componentType)
  {
    this.m_componentType = componentType;
    // Starts with an empty backing array; the first add grows it to one slot.
    setArray(newArray(0));
  }
  
  private Object[] newArray(int size)
  {
    return (Object[])Array.newInstance(this.m_componentType, size);
  }
  
  /**
   * Called whenever the backing array is replaced; subclasses keep their own typed view of it.
   */
  protected void setArray(Object[] array)
  {
    this.m_objects = array;
  }
  
  public Class getComponentType()
  {
    return this.m_componentType;
  }
  
  public int getSize()
  {
    return this.m_nSize;
  }
  
  /**
   * With exact the backing array is cut to exactly size slots; otherwise it only grows,
   * to at least twice its old length, so repeated appends stay cheap.
   */
  public void setSize(int size, boolean exact)
  {
    if ((size > this.m_objects.length) || ((exact) && (size != this.m_objects.length)))
    {
      // Growth doubles the length: with 4 slots full, adding a fifth gives 8 slots.
      Object[] arrayOfObject = newArray(exact ? size : Math.max(size, this.m_objects.length * 2));
      // Copies only the live items that still fit, so slots past the new size start null.
      System.arraycopy(this.m_objects, 0, arrayOfObject, 0, Math.min(this.m_nSize, size));
      setArray(arrayOfObject);
    }
    else if (size < this.m_nSize)
    {
      // Shrinking in place nulls the dropped slots, keeping every slot past the size null.
      Arrays.fill(this.m_objects, size, this.m_nSize, null);
    }
    // When growing in place, the slots between the old and new size are already null.
    this.m_nSize = size;
  }
  
  public int add(Object obj)
  {
    int i = this.m_nSize;
    setSize(i + 1, false);
    this.m_objects[i] = obj;
    return i;
  }
  
  public void insert(Object obj, int index)
  {
    int i = this.m_nSize;
    setSize(i + 1, false);
    // Items from index on move up one; index may equal the size, which appends.
    System.arraycopy(this.m_objects, index, this.m_objects, index + 1, i - index);
    this.m_objects[index] = obj;
  }
  
  /**
   * Makes at least size slots valid; new ones hold null.
   */
  public void growSize(int size)
  {
    if (size > this.m_nSize) {
      setSize(size, false);
    }
  }
  
  public void setObject(int index, Object obj)
  {
    // index should be below getSize(), so that every slot past the size stays null.
    this.m_objects[index] = obj;
  }
  
  /**
   * Makes this array hold the items of source themselves, not copies of them.
   */
  public void shallowCopy(ObjectArray source, CopyContext info)
  {
    setSize(source.m_nSize, false);
    // setSize first makes room and nulls any of this array's own items past the source's size.
    System.arraycopy(source.m_objects, 0, this.m_objects, 0, source.m_nSize);
  }
  
  /**
   * Empties slot index.
   */
  public void clear(int index)
  {
    this.m_objects[index] = null;
  }
  
  /**
   * Empties count slots from start on.
   */
  public void clear(int start, int count)
  {
    // Limited by the backing array's length, not the size; the size does not change.
    java.util.Arrays.fill(this.m_objects, start, Math.min(start + count, this.m_objects.length), null);
  }
  
  /**
   * Cuts the backing array to the size.
   */
  public void shrink()
  {
    // Exact sizing drops the unused slots; an empty array gets a backing array of length 0.
    setSize(this.m_nSize, true);
  }
  
  /**
   * Fails with the old error number given.
   */
  protected void throwSXException(short error)
    throws CellException
  {
    throw new CellException(error);
  }
  
  public Object getObject(int index)
  {
    return this.m_objects[index];
  }
  
  /**
   * The index of the first item that is obj, or -1.
   */
  public int find(Object obj)
  {
    for (int i = 0; i < this.m_nSize; i++) {
      // Compared by reference, not by equals().
      if (this.m_objects[i] == obj) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Removes count items starting at start; later items move down.
   */
  public void delete(int start, int count)
  {
    // The tail moves down over the removed items, then setSize nulls the freed end slots.
    System.arraycopy(this.m_objects, start + count, this.m_objects, start, this.m_nSize - start - count);
    setSize(this.m_nSize - count, false);
  }
  
  public void clear()
  {
    setSize(0, false);
  }
  
  /**
   * Walks the live array: items added or removed during the walk show up in it.
   */
  public Iterator iterator()
  {
    return new Iterator()
    {
      private int index = 0;
      
      public boolean hasNext()
      {
        return this.index < ObjectArray.this.m_nSize;
      }
      
      public Object next()
      {
        if (this.index >= ObjectArray.this.m_nSize) {
          throw new NoSuchElementException();
        }
        return ObjectArray.this.m_objects[(this.index++)];
      }
    };
  }
  
  public void reverse()
  {
    int i = 0;
    int j = this.m_nSize - 1;
    // A middle item of an odd count stays in place; fewer than two items leave the array
    // unchanged.
    while (i < j)
    {
      Object localObject = this.m_objects[i];
      this.m_objects[(i++)] = this.m_objects[j];
      this.m_objects[(j--)] = localObject;
    }
  }
  
  public InstanceCopyable newInstance(CopyContext info)
  {
    // Only the component type is set; copy fills in the items.
    return new ObjectArray(this.m_componentType);
  }
  
  public void copy(Copyable source, CopyContext info)
  {
    copyFrom(source, info, true);
  }
  
  /**
   * Takes the source's items (the same objects, not copies) into a new array of exactly their
   * number; with withSettings the source's settings come too, here its component type.
   */
  public void copyFrom(Copyable source, CopyContext info, boolean withSettings)
  {
    ObjectArray array = (ObjectArray)source;
    if (withSettings) {
      // Set before newArray, so the new backing array gets the source's component type.
      this.m_componentType = array.m_componentType;
    }
    int i = array.m_nSize;
    // Exactly the source's size, so a copy carries no spare room.
    Object[] arrayOfObject = newArray(i);
    System.arraycopy(array.m_objects, 0, arrayOfObject, 0, i);
    setArray(arrayOfObject);
    this.m_nSize = i;
  }
  
  /**
   * Stable sort of the items, which must be Copyable, by compareItems; with reverse, in the
   * opposite order.
   */
  protected void sortItems(final boolean reverse, final ItemComparator comparator)
  {
    Arrays.sort(this.m_objects, 0, this.m_nSize, new Comparator()
    {
      public int compare(Object first, Object second)
      {
        // Reverse order swaps the arguments instead of negating the result, which stays correct
        // even when a compare returns Integer.MIN_VALUE.
        return reverse ? ObjectArray.compareItems((Copyable)second, (Copyable)first, comparator) : ObjectArray.compareItems((Copyable)first, (Copyable)second, comparator);
      }
    });
  }
  
  /**
   * Compares by the comparator when there is one, else by the items' natural order (Comparable).
   */
  protected static int compareItems(Copyable first, Copyable second, ItemComparator comparator)
  {
    if (comparator != null) {
      return comparator.compare(first, second);
    }
    // Without a comparator the items must implement Comparable, or the cast throws
    // ClassCastException.
    return ((Comparable)first).compareTo(second);
  }
}
