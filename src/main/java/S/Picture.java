package S;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

/**
 * A picture: the bytes of its image file as they were given, painted scaled into its anchor.
 */
public class Picture
  extends Shape
{
  private byte[] m_image;
  private boolean m_bEmf;       // a metafile or a linked picture: painted as a frame
  private transient PlatformImage m_adapter;

  public Picture(Drawing dg, ClientAnchor anchor)
  {
    super(dg, anchor, (short) 3, (short) 0);
  }

  protected Picture(Picture source, BI.CopyContext info)
  {
    super(source, info);
  }

  protected BI.InstanceCopyable newCopy(BI.CopyContext info)
  {
    return new Picture(this, info);
  }

  protected void copyFields(BI.Copyable source, BI.CopyContext info)
  {
    Picture src = (Picture) source;
    // The copy shares the image bytes with its source. The decoded image is dropped so the copy
    // decodes its own.
    m_image = src.m_image;
    m_bEmf = src.m_bEmf;
    m_adapter = null;
    super.copyFields(source, info);
  }

  public boolean hasImage()
  {
    return m_image != null;
  }

  public byte[] getImage()
  {
    return m_image;
  }

  public void setImageData(byte[] image)
  {
    m_image = image;
    // Dropping the decoded image makes the next paint decode the new bytes.
    m_adapter = null;
    invalidateObjLayout();
  }

  public void setEmf(boolean emf)
  {
    m_bEmf = emf;
    m_adapter = null;
    invalidateObjLayout();
  }

  /**
   * Takes the image file in image; null removes the picture's image.
   */
  public void initFromOldObj(byte[] image)
  {
    // A null image, or one shorter than the 44 bytes tested, is never taken as a metafile.
    setEmf(image != null && image.length >= 44 && image[0] == 1 && image[1] == 0 && image[2] == 0 && image[3] == 0
      && image[40] == ' ' && image[41] == 'E' && image[42] == 'M' && image[43] == 'F');
    setImageData(image);
  }

  /**
   * Takes the image file that in delivers, read to its end.
   */
  public void initFromOldObj(InputStream in)
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // Reads until read returns -1. The stream is not closed here; the caller keeps it.
      for (int n; (n = in.read(buffer)) > 0; )
        out.write(buffer, 0, n);
      initFromOldObj(out.toByteArray());
    }
    catch (IOException e)
    {
      // On a read failure the picture keeps its old image, because initFromOldObj(byte[]) is never
      // reached.
      throw new UncheckedIOException(e);
    }
  }

  void paint(O.DeviceContext dc, O.Rect bounds, DrawingView view)
  {
    if (m_image != null && !m_bEmf)
    {
      // Decoded on first paint and kept until the image or the metafile flag changes.
      if (m_adapter == null)
        m_adapter = view.getClientView().getFactory().createImageAdapter(ByteBuffer.wrap(m_image), null);
      // When the adapter paints nothing, and for metafiles, the shape's own painting draws a frame
      // instead.
      if (m_adapter.paint(dc, bounds))
        return;
    }
    super.paint(dc, bounds, view);
  }
}
