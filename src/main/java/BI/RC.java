package BI;

/**
 * An index outside the range of a list.
 */
public class RC
  extends OC
{
  public RC()
  {
  }
}
