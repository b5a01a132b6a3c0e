package BI;

/**
 * An object that can be copied within a copy context: clone makes a new copy, copy fills this one
 * from a source of the same kind.
 */
public interface Copyable
{
  public abstract Copyable clone(CopyContext paramEI_2);
  
  public abstract void copy(Copyable paramII_2, CopyContext paramEI_2);
}
