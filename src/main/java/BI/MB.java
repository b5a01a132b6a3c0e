package BI;

/**
 * A copyable object that makes its copies as newInstance filled by copy.
 */
public abstract class MB
  extends CopyableBase
{
  /**
   * Returns an empty object of this kind, ready to be filled by copy.
   */
  public abstract MB newInstance(CopyContext info);
  
  public Copyable clone(CopyContext info)
  {
    return directClone(info);
  }
  
  /**
   * Always makes a new copy, even where a subclass's clone would reuse one.
   */
  public MB directClone(CopyContext info)
  {
    MB result = newInstance(info);
    result.copy(this, info);
    return result;
  }
}
