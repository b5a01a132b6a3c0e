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
  public abstract MB newInstance(CopyContext paramEI_2);
  
  public Copyable clone(CopyContext paramEI_2)
  {
    return directClone(paramEI_2);
  }
  
  /**
   * Always makes a new copy, even where a subclass's clone would reuse one.
   */
  public MB directClone(CopyContext paramEI_2)
  {
    MB localMB = newInstance(paramEI_2);
    localMB.copy(this, paramEI_2);
    return localMB;
  }
}
