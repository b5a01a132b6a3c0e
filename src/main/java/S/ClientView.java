package S;

/**
 * The view that a drawing view paints over (R.SheetView's client view): its panes, their painters, the
 * active drawing, the selection and its rules, undo, and the views of form controls.
 */
public interface ClientView
  extends BI.TrackedCopyable
{
  M.ViewAdapter getAdapter();

  /**
   * Makes the platform parts of the shapes painted here.
   */
  R.ViewPartFactory getFactory();

  /**
   * A new form control of type made for this view (a chart of its selection), not yet in a
   * drawing; null for a type it does not make.
   */
  EmbeddedShape newFormControl(short type, ClientAnchor anchor);

  O.Palette getPalette();

  /**
   * Each getLock is paired with releaseLock; DrawingController releases in a finally block.
   */
  void getLock();

  void releaseLock();

  void updateGUILater();

  boolean hasActiveDrawing();

  Drawing getActiveDrawing();

  /**
   * The shapes selected in the active sheet's view; null when the sheet has none.
   */
  ShapeSelection getDrawingSelection();

  /**
   * Throws when shape may not be selected; DrawingController passes navKey 0 for a mouse press.
   */
  void checkAllowSelection(Shape sel, short navKey) throws BI.AccessException;

  ClientController getClientController();

  DrawingUndo getUndoableObject();

  /**
   * pane is a number as returned by getPane for a mouse position.
   */
  ClientPainter getClientPainter(int pane);

  int getPane(int x, int y);

  void setActivePane(int pane);

  boolean isVisiblePane(int pane);

  boolean isScrollable();

  /**
   * The view that paints a form control.
   */
  ShapeView newShapeView(Shape shapeInfo, M.ViewAdapter client);

  void release(ShapeView shape);

  BI.TrackedCopyable getDstCopy(BI.CopyContext dstInfo);
}
