package S;

/**
 * The view that paints one form control (R.ControlView and its kinds), made by ClientView.newShapeView.
 */
public abstract class ShapeView
{
  private Shape m_shape;

  public Shape getShape()
  {
    return m_shape;
  }

  protected void setShape(Shape shape)
  {
    m_shape = shape;
  }

  /**
   * Paints the control into bounds (pixels).
   */
  public abstract void paint(O.DeviceContext dc, O.Rect bounds);

  /**
   * Puts the control's own tracker under the mouse in trackers[0]; a control without one lets the
   * shape be selected and moved.
   */
  public boolean hitControl(M.Mouser[] trackers)
  {
    // By default there is no tracker: trackers is left untouched and false is returned. Subclasses
    // override this.
    return false;
  }
}
