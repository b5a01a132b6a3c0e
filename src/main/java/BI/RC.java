package BI;

/**
 * An index outside the range of a list.
 */
public class RC
  extends UnexpectedException
{
  public RC()
  {
  }
}
