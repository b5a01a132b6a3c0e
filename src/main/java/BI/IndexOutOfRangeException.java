package BI;

/**
 * An index outside the range of a list.
 */
public class IndexOutOfRangeException
  extends UnexpectedException
{
  /**
   * Carries no message; the type says what went wrong.
   */
  public IndexOutOfRangeException()
  {
  }
}
