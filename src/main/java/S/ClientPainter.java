package S;

/**
 * The painter of a drawing client's area (a sheet pane, a chart): it places anchors in pixels and
 * paints what the drawing view cannot paint itself, such as the text of a text box.
 */
public interface ClientPainter
{
  /**
   * The anchor for the pixel rectangle l, t, r, b; anchor is reused when not null.
   */
  ClientAnchor getClientAnchor(ClientAnchor anchor, long l, long t, long r, long b);

  /**
   * The bounds of anchor in pixels.
   */
  void getRect(ClientAnchor anchor, O.DrawingRect bounds);

  void getDrawingClipRect(O.Rect rect);

  /**
   * Whether (x, y) lies where shapes are drawn, not on headings or margins.
   */
  boolean isInDrawingClient(int x, int y);

  /**
   * itemRect is adjusted in place; it is called before a dragged rectangle becomes an anchor.
   */
  void snapToGrid(O.Rect itemRect);

  void paintTextbox(O.DeviceContext gc, R.ShapeText drawer, O.Rect rect);
}
