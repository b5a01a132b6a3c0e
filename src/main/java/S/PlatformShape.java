package S;

/**
 * The platform's own part for a shape (R.AwtViewPartFactory.getShapeAdapter); the platform binding makes it. It
 * paints the shape's outline and fill.
 */
public abstract class PlatformShape
{
  /**
   * Paints into bounds (pixels), the colours taken from palette.
   */
  public abstract void paint(O.DeviceContext dc, O.Rect bounds, O.Palette palette);
}
