package S;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * A picture's image file decoded for painting (PNG, JPEG, GIF, BMP: what javax.imageio reads).
 */
public class MZ
{
  private final BufferedImage m_image;

  /**
   * Decodes the bytes left in image; an image that cannot be read paints nothing.
   */
  public MZ(ByteBuffer image)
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
    m_image = decoded;
  }

  /**
   * Paints the image scaled into bounds; false when there is no image to paint.
   */
  public boolean paint(O.L_2 dc, O.PZ bounds)
  {
    if (m_image == null)
      return false;
    if (bounds.getWidth() > 0 && bounds.getHeight() > 0)
      dc.drawImage(m_image, bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
    return true;
  }
}
