/*
 * Objects that hold an integer copy hint and let it be set.
 */
package BI;

public abstract interface CopyHintHolder
{
  public abstract int getCopyHint();
  
  public abstract int setCopyHint(int hint);
}
