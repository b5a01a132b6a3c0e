package BI;

/**
 * Orders two items of a SortedArray list: negative, zero or positive as the first sorts before, with or
 * after the second.
 */
public interface X_2
{
  public abstract int compare(Copyable paramII_21, Copyable paramII_22);
}
