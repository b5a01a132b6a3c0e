package BI;

/**
 * A copyable object that can be compared with another of its kind.
 */
public abstract class ComparableCopyable
  extends InstanceCopyable
{
  /**
   * 0 when other holds the same as this, else not 0.
   */
  public abstract int compare(Copyable other);
}
