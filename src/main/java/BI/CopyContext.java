/*
 * Holds the state for one copy operation: a table of destination copies reached through long
 * handles, a table of source objects indexed by int handles, a hint number and an optional subset.
 * A context built from another shares that context's tables and hint by reference, so nested
 * contexts see the same copies. getCopyInfo takes a context from a per-thread free list or makes a
 * new one, and release resets it and puts it back. beginIteration and endIteration bracket a pass
 * whose copies are dropped at its end, which makes their handles invalid.
 */
package BI;

import java.util.Arrays;

public class CopyContext
{
  private final DstCopies dstCopies;
  private final SourceObjects sourceObjects;
  private final Hint hint;
  private final Object subset;
  private CopyContext next;
  /**
   * Each thread gets its own Cache, so the free list is touched by one thread only and needs no
   * locking.
   */
  private static ThreadLocal cache = new ThreadLocal()
  {
    protected Object initialValue()
    {
      return new CopyContext.Cache();
    }
  };
  
  public CopyContext()
  {
    this(null, null);
  }
  
  public CopyContext(Object subset)
  {
    this(subset, null);
  }
  
  public CopyContext(CopyContext info)
  {
    this(null, info);
  }
  
  protected CopyContext(Object subset, CopyContext info)
  {
    // The subset argument wins over info's subset, which wins over null; the tables and hint come
    // from info when it is given.
    this(info != null ? info.dstCopies : new DstCopies(), info != null ? info.sourceObjects : new SourceObjects(), info != null ? info.hint : new Hint(), subset != null ? subset : info != null ? info.subset : null);
  }
  
  private CopyContext(DstCopies paramDstCopies, SourceObjects paramSourceObjects, Hint paramHint, Object paramObject)
  {
    this.dstCopies = paramDstCopies;
    this.sourceObjects = paramSourceObjects;
    this.hint = paramHint;
    this.subset = paramObject;
  }
  
  public int getHint()
  {
    return this.hint.value();
  }
  
  public Object getSubset()
  {
    return this.subset;
  }
  
  public boolean isUndoSave()
  {
    return false;
  }
  
  public boolean isUndoRollback()
  {
    return false;
  }
  
  public final boolean isUndo()
  {
    return (isUndoSave()) || (isUndoRollback());
  }
  
  /**
   * Returns 0 when source and copy are the same object; handle 0 never passes isValid because
   * every base has a nonzero epoch, so getDstCopy then returns the source.
   */
  public long addDstCopy(TrackedCopyable source, TrackedCopyable copy)
  {
    return this.dstCopies.add(source, copy);
  }
  
  /**
   * Renewing the hint gives each reuse of a pooled context a new hint value.
   */
  public void reset()
  {
    this.dstCopies.reset();
    this.sourceObjects.clearAll();
    this.hint.renew();
  }
  
  public static CopyContext getCopyInfo()
  {
    CopyContext info = ((Cache)cache.get()).get();
    if (info == null) {
      info = new CopyContext();
    }
    return info;
  }
  
  public void release()
  {
    reset();
    // Subclasses are reset but never pooled, so getCopyInfo only ever returns plain CopyContext
    // instances.
    if (getClass() == CopyContext.class) {
      ((Cache)cache.get()).release(this);
    }
  }
  
  /**
   * Handles come from one static counter, so they are unique across all contexts and threads.
   */
  public static synchronized int newSourceHandle()
  {
    return SourceObjects.newHandle();
  }
  
  public void setSourceObject(int handle, TrackedCopyable obj)
  {
    this.sourceObjects.set(handle, obj);
  }
  
  public TrackedCopyable getDstCopy(long handle, TrackedCopyable source)
  {
    return this.dstCopies.get(handle, source);
  }
  
  public boolean isValidCopyHandle(long handle)
  {
    return this.dstCopies.isValid(handle);
  }
  
  public void beginIteration()
  {
    this.dstCopies.mark();
  }
  
  public void endIteration()
  {
    this.dstCopies.rollback();
  }
  
  private static final class SourceObjects
  {
    private static int nextHandle = 0;
    private TrackedCopyable[] objects = new TrackedCopyable[nextHandle + 8];
    
    static synchronized int newHandle()
    {
      return nextHandle++;
    }
    
    void clearAll()
    {
      Arrays.fill(this.objects, null);
    }
    
    void set(int handle, TrackedCopyable obj)
    {
      // Grows to handle + 8 slots when the handle is out of range: handle 20 with 8 slots gives
      // 28.
      if (handle >= this.objects.length)
      {
        TrackedCopyable[] arrayOfUF = new TrackedCopyable[handle + 8];
        System.arraycopy(this.objects, 0, arrayOfUF, 0, this.objects.length);
        this.objects = arrayOfUF;
      }
      this.objects[handle] = obj;
    }
  }
  
  private static final class Hint
  {
    private static int nextValue = 1;
    private int value = nextValue();
    
    int value()
    {
      return this.value;
    }
    
    void renew()
    {
      this.value = nextValue();
    }
    
    private static synchronized int nextValue()
    {
      return nextValue++;
    }
  }
  
  /* Copy handles carry an epoch in the high 32 bits and the slot index in the low 32 bits. */
  private static final class DstCopies
  {
    /**
     * Shared counter of epochs; each nextBase call takes a new one, so bases from different resets
     * or marks never match.
     */
    private static int nextEpoch = 1;
    private TrackedCopyable[] copies = new TrackedCopyable[32];
    private int fill = 0;
    /**
     * Integer.MAX_VALUE means no pass is open, so isValid checks every index against base.
     */
    private int mark = Integer.MAX_VALUE;
    private long markBase = 0L;
    private long base = nextBase();
    private long current = this.base;
    
    long add(TrackedCopyable source, TrackedCopyable copy)
    {
      if (source == copy) {
        return 0L;
      }
      if (this.fill == this.copies.length)
      {
        TrackedCopyable[] arrayOfUF = new TrackedCopyable[this.copies.length * 2];
        System.arraycopy(this.copies, 0, arrayOfUF, 0, this.copies.length);
        this.copies = arrayOfUF;
      }
      this.copies[this.fill] = copy;
      // With epoch 3 and fill 5 the handle is 0x0000000300000005.
      return this.current | this.fill++;
    }
    
    TrackedCopyable get(long handle, TrackedCopyable source)
    {
      // The cast keeps the low 32 bits, which are the slot index.
      return isValid(handle) ? this.copies[((int)handle)] : source;
    }
    
    void mark()
    {
      this.mark = this.fill;
      // Copies added during the pass get the new markBase epoch in their handles.
      this.current = (this.markBase = nextBase());
    }
    
    void rollback()
    {
      // Clears only the slots filled since mark; earlier copies stay valid.
      Arrays.fill(this.copies, this.mark, this.fill, null);
      this.fill = this.mark;
      this.mark = Integer.MAX_VALUE;
      this.current = this.base;
    }
    
    boolean isValid(long handle)
    {
      // An index below mark must carry base; an index at or above mark must carry markBase, so
      // handles from a rolled-back pass, whose markBase is gone, fail.
      return (handle & 0xFFFFFFFF00000000L) == ((int)handle < this.mark ? this.base : this.markBase);
    }
    
    void reset()
    {
      // An unused table is left alone; otherwise a new epoch makes every old handle invalid.
      if (this.fill > 0)
      {
        Arrays.fill(this.copies, null);
        this.current = (this.base = nextBase());
        this.mark = Integer.MAX_VALUE;
        this.fill = 0;
      }
    }
    
    private static synchronized long nextBase()
    {
      // The epoch goes into the high 32 bits, leaving the low half for the slot index.
      return (long)nextEpoch++ << 32;
    }
  }
  
  protected static class Cache
  {
    /**
     * Singly linked through each context's next field; get unlinks the head and clears its next.
     */
    private CopyContext head;
    
    public CopyContext get()
    {
      if (this.head == null) {
        return null;
      }
      CopyContext info = this.head;
      this.head = info.next;
      info.next = null;
      return info;
    }
    
    public void release(CopyContext info)
    {
      info.next = this.head;
      this.head = info;
    }
  }
}
