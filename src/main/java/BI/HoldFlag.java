package BI;

/**
 * A flag that holds off work while it is set.
 */
public class HoldFlag
{
  /**
   * Starts false, so a new flag holds nothing off.
   */
  private boolean set;

  public boolean isSet()
  {
    return set;
  }
}
