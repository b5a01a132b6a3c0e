package BI;

/**
 * Thrown when an object does not support the call or the value given to it.
 */
public class SS
  extends RuntimeException
{
  public SS()
  {
    super("Not supported");
  }
}
