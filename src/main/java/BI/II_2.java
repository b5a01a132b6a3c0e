package BI;

/**
 * An object that can be copied within a copy context: clone makes a new copy, copy fills this one
 * from a source of the same kind.
 */
public interface II_2
{
  public abstract II_2 clone(CopyContext paramEI_2);
  
  public abstract void copy(II_2 paramII_2, CopyContext paramEI_2);
}
