package S;

/**
 * The client of a drawing: the sheet (or chart) that owns it. It hands out the shapes' client
 * data, is told of each shape added or removed, and turns anchors into positions.
 */
public interface ShapeClient
{
  /**
   * The group of the book the client belongs to.
   */
  BI.Group getGroup();

  O.Palette getPalette();

  /**
   * Gives a new shape its client data (R.ShapeClientData) and id.
   */
  void initNewShape(Shape shape);

  /**
   * Called for each shape added to the drawing; onDeleteShape is its counterpart for removals.
   */
  void onAddShape(Shape shape);

  void onDeleteShape(Shape shape);

  /**
   * Called around placing a shape, onPlacingShape before onPlacedShape.
   */
  void onPlacingShape(Shape shape);

  void onPlacedShape(Shape shape);

  /**
   * Called when a shape of the drawing changed.
   */
  void modified();

  /**
   * The undo client that keeps the formulas of the drawings in an undo record up to date.
   */
  R.DrawingUndoClient getUndoClient(DrawingEdit dg);

  /**
   * Throws BI.AccessException when no shape may be added to the drawing.
   */
  void checkAllowNewShapes() throws BI.AccessException;

  /**
   * Throws BI.AccessException when shape may not be selected; navKey is passed through as the
   * caller gives it.
   */
  void checkAllowSelection(Shape shape, short navKey) throws BI.AccessException;

  /**
   * The client anchor for a position given as the client describes it (R.ShapeCellPosition on a sheet); anchor
   * is reused when not null.
   */
  ClientAnchor getClientAnchor(ClientAnchor anchor, Object shapeAnchor);

  /**
   * The position of anchor as the client describes it; the reverse of getClientAnchor.
   */
  Object getShapeAnchor(ClientAnchor anchor);

  /**
   * The bounds of anchor in pixels at 100%.
   */
  void getRectPixels(ClientAnchor anchor, O.DrawingRect rect);

  /**
   * A new format object (R.ShapeTextFormat) for the shapes of the drawing group.
   */
  Object createShapeFormat(DrawingGroup dgg);
}
