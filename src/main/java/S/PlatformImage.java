package S;

/**
 * A picture's image file decoded for painting (R.AwtViewPartFactory.createImageAdapter); the platform binding
 * makes it.
 */
public abstract class PlatformImage
{
  /**
   * Paints the image scaled into bounds; false when there is no image to paint.
   */
  public abstract boolean paint(O.DeviceContext dc, O.Rect bounds);
}
