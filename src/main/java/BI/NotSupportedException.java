package BI;

/**
 * Thrown when an object does not support the call or the value given to it.
 */
public class NotSupportedException
  extends RuntimeException
{
  public NotSupportedException()
  {
    // The message is fixed; the type tells callers which case this is.
    super("Not supported");
  }
}
