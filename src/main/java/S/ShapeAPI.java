package S;

/**
 * The scripting object of a shape (Shape.API).
 */
public interface ShapeAPI
{
  /**
   * The position of a top-level shape as its client describes it (R.ShapeCellPosition on a sheet).
   */
  Object getShapeAnchor();

  /**
   * Takes a position in the form getShapeAnchor returns (R.ShapeCellPosition on a sheet).
   */
  void setShapeAnchor(Object anchor);
}
