package BI;

/**
 * Thrown when a call needs a top-level shape and is given a shape inside a group.
 */
public class NotTopLevelShapeException
  extends RuntimeException
{
  public NotTopLevelShapeException()
  {
    // The message is fixed for every such call.
    super("The shape is not a top-level shape");
  }
}
