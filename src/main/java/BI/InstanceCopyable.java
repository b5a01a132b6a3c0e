package BI;

/**
 * A copyable object that makes its copies as newInstance filled by copy.
 */
public abstract class InstanceCopyable
  extends CopyableBase
{
  /**
   * Returns an empty object of this kind, ready to be filled by copy.
   */
  public abstract InstanceCopyable newInstance(CopyContext info);
  
  public Copyable clone(CopyContext info)
  {
    return directClone(info);
  }
  
  /**
   * Always makes a new copy, even where a subclass's clone would reuse one.
   */
  public InstanceCopyable directClone(CopyContext info)
  {
    InstanceCopyable result = newInstance(info);
    // newInstance only makes the object; copy must set every field a finished copy needs.
    result.copy(this, info);
    return result;
  }
}
