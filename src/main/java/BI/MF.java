package BI;

/**
 * Thrown when a call needs a top-level shape and is given a shape inside a group.
 */
public class MF
  extends RuntimeException
{
  public MF()
  {
    super("The shape is not a top-level shape");
  }
}
