package BI;

import java.util.EventListener;
import java.util.Iterator;

/**
 * Listener list backed by an ObjectArray; addListener stores a listener only once, matched by reference
 * rather than by equals().
 */
public abstract class ListenerList
  extends CopyableBase
{
  private final ObjectArray m_listeners = new ObjectArray(EventListener.class);
  
  public void addListener(EventListener listener)
  {
    if (!contains(listener)) {
      append(listener);
    }
  }
  
  public final Copyable clone(CopyContext info)
  {
    // Listener lists are never cloned; copy into an existing list instead.
    throw new UnsupportedOperationException();
  }
  
  /**
   * Replaces this list's entries with those of the argument, which must be a ListenerList or the cast
   * throws.
   */
  public void copy(Copyable source, CopyContext info)
  {
    ListenerList other = (ListenerList)source;
    this.m_listeners.clear();
    for (int i = 0; i < other.m_listeners.getSize(); i++) {
      // The listeners are shared with the source, not copied.
      this.m_listeners.add(other.m_listeners.getObject(i));
    }
  }
  
  public void clear()
  {
    removeAll();
  }
  
  public void removeListener(EventListener listener)
  {
    int i = indexOf(listener);
    if (i != -1) {
      removeAt(i);
    }
  }
  
  protected boolean contains(EventListener listener)
  {
    return indexOf(listener) != -1;
  }
  
  private int indexOf(EventListener listener)
  {
    int i = size();
    // Scans from the last entry down using reference comparison, and leaves -1 when nothing
    // matches.
    while ((--i >= 0) && (listener != getListener(i))) {}
    return i;
  }
  
  protected int size()
  {
    return this.m_listeners.getSize();
  }
  
  protected EventListener getListener(int index)
  {
    return (EventListener)this.m_listeners.getObject(index);
  }
  
  protected Iterator iterator()
  {
    // Walks the live array, so changes during the walk affect what follows; snapshotIterator
    // avoids that.
    return this.m_listeners.iterator();
  }
  
  /**
   * The iterator walks a copy made with a pooled CopyContext, so listeners added or removed during the
   * walk don't change what it returns.
   */
  protected Iterator snapshotIterator()
  {
    CopyContext info = CopyContext.getCopyInfo();
    // The new array holds the same listener objects; only the array itself is new.
    ObjectArray array = (ObjectArray)this.m_listeners.directClone(info);
    Iterator iterator = array.iterator();
    // The context goes back to this thread's pool only after the copy is made, since release
    // resets it.
    info.release();
    return iterator;
  }
  
  protected void removeAt(int index)
  {
    // Later listeners move down one slot, so indexes past index change.
    this.m_listeners.delete(index, 1);
  }
  
  protected void removeAll()
  {
    this.m_listeners.clear();
  }
  
  private void append(EventListener listener)
  {
    this.m_listeners.add(listener);
  }
}
