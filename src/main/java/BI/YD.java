package BI;

/**
 * A flag that holds off work while it is set.
 */
public class YD
{
  private boolean set;

  public boolean isSet()
  {
    return set;
  }
}
