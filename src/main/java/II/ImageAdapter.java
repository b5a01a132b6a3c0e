package II;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * A picture's image file decoded by javax.imageio (PNG, JPEG, GIF, BMP), painted scaled.
 */
public class ImageAdapter extends S.PlatformImage
{
  private final BufferedImage image;

  /**
   * Decodes the bytes left in image; an image that cannot be read paints nothing.
   */
  public ImageAdapter(ByteBuffer image)
  {
    byte[] bytes = new byte[image.remaining()];
    image.duplicate().get(bytes);
    BufferedImage decoded;
    try
    {
      decoded = ImageIO.read(new ByteArrayInputStream(bytes));
    }
    catch (IOException e)
    {
      decoded = null;
    }
    this.image = decoded;
  }

  public boolean paint(O.DeviceContext dc, O.Rect bounds)
  {
    if (image == null)
      return false;
    if (bounds.getWidth() > 0 && bounds.getHeight() > 0)
      dc.drawImage(image, bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
    return true;
  }
}
