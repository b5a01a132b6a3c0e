package BI;

/**
 * Orders two items of a SortedArray list: negative, zero or positive as the first sorts before, with or
 * after the second.
 */
public interface ItemComparator
{
  /**
   * Must be consistent: sortItems sorts in reverse by swapping the two arguments.
   */
  public abstract int compare(Copyable first, Copyable second);
}
