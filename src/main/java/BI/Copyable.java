package BI;

/**
 * An object that can be copied within a copy context: clone makes a new copy, copy fills this one
 * from a source of the same kind.
 */
public interface Copyable
{
  public abstract Copyable clone(CopyContext info);
  
  /**
   * The source is expected to be of this object's own kind; implementations cast it.
   */
  public abstract void copy(Copyable source, CopyContext info);
}
