package S;

/**
 * The scripting object of a shape (JB.API).
 */
public interface ShapeAPI
{
  /**
   * The position of a top-level shape as its client describes it (R.IH on a sheet).
   */
  Object getShapeAnchor();

  void setShapeAnchor(Object anchor);
}
