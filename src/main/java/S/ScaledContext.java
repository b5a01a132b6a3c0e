/*
 * Wraps another device context and redraws everything painted through it at the wrapped context's
 * resolution. Coordinates and sizes are in layout pixels at setPixelRes's resolution, 96 per inch
 * on each axis until set. They are scaled to the wrapped context's logical pixels on the way in,
 * and measurements are scaled back on the way out. Resolution queries return the layout
 * resolution, so layout code measuring through the wrapper sees layout pixels. Most methods read
 * the wrapped context, so setDC must come before them; dispose clears it.
 */
package S;

/**
 * A drawing context that paints at a layout resolution of its own on another context: what is
 * painted in pixels of setPixelRes's resolution lands scaled on the wrapped context (setDC), so a
 * layout made for one resolution keeps its proportions on a device of another.
 */
public class ScaledContext
  extends O.DeviceContext
{
  private O.DeviceContext m_dc;
  private int m_resX = 96;
  private int m_resY = 96;

  public ScaledContext()
  {
    super();
  }

  public void setDC(O.DeviceContext dc)
  {
    m_dc = dc;
  }

  /**
   * The layout resolution in pixels per inch.
   */
  public void setPixelRes(int x, int y)
  {
    m_resX = x;
    m_resY = y;
  }

  /**
   * Lets go of the wrapped context; the wrapper can take another one.
   */
  public void dispose()
  {
    m_dc = null;
  }

  private int sx(int x)
  {
    // Layout to device: x times the device's pixels per inch over the layout's, rounded. With a 96
    // layout on a 144 device, 10 becomes 15.
    return (int) Math.round(x * (double) m_dc.getLogPixelsX() / m_resX);
  }

  private int sy(int y)
  {
    return (int) Math.round(y * (double) m_dc.getLogPixelsY() / m_resY);
  }

  private int ux(int x)
  {
    // Device to layout, the inverse of sx: 15 returns to 10 at the same resolutions. After
    // rounding, a round trip may be off by one.
    return (int) Math.round(x * (double) m_resX / m_dc.getLogPixelsX());
  }

  private int uy(int y)
  {
    return (int) Math.round(y * (double) m_resY / m_dc.getLogPixelsY());
  }

  private int[] sx(int[] xs, int n)
  {
    // A new array holding only the first n values, so the caller's coordinates stay in layout
    // pixels.
    int[] scaled = new int[n];
    for (int i = 0; i < n; i++)
      scaled[i] = sx(xs[i]);
    return scaled;
  }

  private int[] sy(int[] ys, int n)
  {
    int[] scaled = new int[n];
    for (int i = 0; i < n; i++)
      scaled[i] = sy(ys[i]);
    return scaled;
  }

  private O.Bounds scaled(O.Bounds r)
  {
    O.Bounds s = new O.Bounds();
    // Width and height are the difference of the scaled edges, not the scaled width, so shapes
    // sharing an edge still meet. At a ratio of 1.5 with x 1 and width 1, the edges 2 and 3 give
    // width 1, while scaling the width alone would give 2.
    s.setBounds(sx(r.x), sy(r.y), sx(r.x + r.width) - sx(r.x), sy(r.y + r.height) - sy(r.y));
    return s;
  }

  private O.Rect scaled(O.Rect r)
  {
    O.Rect s = new O.Rect();
    s.set(sx(r.left), sy(r.top), sx(r.right), sy(r.bottom));
    return s;
  }

  // a measuring style (any of 0xF000) writes the size it found back, in layout pixels
  private void unscale(O.Bounds s, O.Bounds r, long style)
  {
    if ((style & 0xF000L) != 0)
    {
      // The far edge is converted back and the layout origin subtracted, so r keeps its own x and
      // y and only its size changes.
      r.width = ux(s.x + s.width) - r.x;
      r.height = uy(s.y + s.height) - r.y;
    }
  }

  public boolean isDefaultInfo()
  {
    return m_dc.isDefaultInfo();
  }

  public boolean isPrinting()
  {
    return m_dc.isPrinting();
  }

  public void setPrinting(boolean printing)
  {
    m_dc.setPrinting(printing);
  }

  public O.ImageMapNode getImageMap()
  {
    return m_dc.getImageMap();
  }

  public void setImageMap(O.ImageMapNode map)
  {
    m_dc.setImageMap(map);
  }

  public int getLogPixelsX()
  {
    // The layout resolution, not the device's, so sizes derived from it stay in layout pixels.
    return m_resX;
  }

  public int getLogPixelsY()
  {
    return m_resY;
  }

  public int getActualPixelsX()
  {
    return m_resX;
  }

  public int getActualPixelsY()
  {
    return m_resY;
  }

  public int getPixelsPerPointX()
  {
    // Pixels per point at 72 points per inch, rounded: 96 gives 1. The result is at least 1 even
    // at very low resolutions.
    return Math.max(1, Math.round(m_resX / 72f));
  }

  public int getScale()
  {
    return m_dc.getScale();
  }

  public void setScale(int scale)
  {
    m_dc.setScale(scale);
  }

  public int twips2DeviceX(int twips)
  {
    // Uses the layout resolution and the wrapped context's scale. At 96 with a scale of 100, 1440
    // twips give 96 pixels.
    return (int) Math.round(twips * (double) m_resX * getScale() / 144000.0);
  }

  public int twips2DeviceY(int twips)
  {
    return (int) Math.round(twips * (double) m_resY * getScale() / 144000.0);
  }

  public int device2TwipsX(int pixels)
  {
    return (int) Math.round(pixels * 144000.0 / ((double) m_resX * getScale()));
  }

  public int device2TwipsY(int pixels)
  {
    // Computed in double and rounded once.
    return (int) Math.round(device2TwipsY((double) pixels));
  }

  public double device2TwipsY(double pixels)
  {
    return pixels * 144000.0 / ((double) m_resY * getScale());
  }

  public int draw2DeviceX(int units)
  {
    // Scaled to device pixels first, then passed to the wrapped context's own conversion.
    return m_dc.draw2DeviceX(sx(units));
  }

  public int draw2DeviceY(int units)
  {
    return m_dc.draw2DeviceY(sy(units));
  }

  public void setViewportOrg(int x, int y)
  {
    m_dc.setViewportOrg(sx(x), sy(y));
  }

  public void translate(int dx, int dy)
  {
    m_dc.translate(sx(dx), sy(dy));
  }

  public void saveClip(O.Rect r)
  {
    m_dc.saveClip(scaled(r));
  }

  public void restoreClip()
  {
    m_dc.restoreClip();
  }

  public O.Bounds getClipBounds()
  {
    O.Bounds c = m_dc.getClipBounds();
    O.Bounds r = new O.Bounds();
    // Each clip edge is converted back to layout pixels on its own, as scaled does in the other
    // direction.
    r.setBounds(ux(c.x), uy(c.y), ux(c.x + c.width) - ux(c.x), uy(c.y + c.height) - uy(c.y));
    return r;
  }

  public void copyArea(int x, int y, int width, int height, int dx, int dy)
  {
    m_dc.copyArea(sx(x), sy(y), sx(x + width) - sx(x), sy(y + height) - sy(y), sx(dx), sy(dy));
  }

  public short getAntialiasing()
  {
    return m_dc.getAntialiasing();
  }

  public void setAntialiasing(short antialiasing)
  {
    m_dc.setAntialiasing(antialiasing);
  }

  public void setPen(int color)
  {
    m_dc.setPen(color);
  }

  public void setPen(int style, int width, int color)
  {
    // The pen width scales with the layout but is at least 1, so a thin line still paints when
    // rounding would make it 0.
    m_dc.setPen(style, Math.max(1, sx(width)), color);
  }

  public void setPen(O.LineFormat line)
  {
    m_dc.setPen(line);
  }

  public void setFill(int color)
  {
    m_dc.setFill(color);
  }

  public void setTextColor(int color)
  {
    m_dc.setTextColor(color);
  }

  public void rectangle(int left, int top, int right, int bottom)
  {
    m_dc.rectangle(sx(left), sy(top), sx(right), sy(bottom));
  }

  public void rectangle(O.Bounds r)
  {
    m_dc.rectangle(scaled(r));
  }

  public void rectangle(int left, int top, int right, int bottom, int color, int fillColor)
  {
    m_dc.rectangle(sx(left), sy(top), sx(right), sy(bottom), color, fillColor);
  }

  public void fillRect(int x, int y, int width, int height)
  {
    m_dc.fillRect(sx(x), sy(y), sx(x + width) - sx(x), sy(y + height) - sy(y));
  }

  public void drawImage(java.awt.Image image, int x, int y, int width, int height)
  {
    m_dc.drawImage(image, sx(x), sy(y), sx(x + width) - sx(x), sy(y + height) - sy(y));
  }

  public void blackness(int x, int y, int width, int height)
  {
    m_dc.blackness(sx(x), sy(y), sx(x + width) - sx(x), sy(y + height) - sy(y));
  }

  public void fillPolygon(int[] xs, int[] ys, int n)
  {
    // Copies of both coordinate arrays are scaled; n points are passed on.
    m_dc.fillPolygon(sx(xs, n), sy(ys, n), n);
  }

  public void polyLine(int[] xs, int[] ys, int n)
  {
    m_dc.polyLine(sx(xs, n), sy(ys, n), n);
  }

  public void pieSlice(int x, int y, int width, int height, int start, int extent)
  {
    m_dc.pieSlice(sx(x), sy(y), sx(x + width) - sx(x), sy(y + height) - sy(y), start, extent);
  }

  public void paintChildButton(int x, int y, int width, int height, boolean pressed)
  {
    m_dc.paintChildButton(sx(x), sy(y), sx(x + width) - sx(x), sy(y + height) - sy(y), pressed);
  }

  public void paintThick3dRect(int x, int y, int width, int height, boolean raised, int fillColor)
  {
    m_dc.paintThick3dRect(sx(x), sy(y), sx(x + width) - sx(x), sy(y + height) - sy(y), raised, fillColor);
  }

  public void setFont(O.TextFont font)
  {
    m_dc.setFont(font);
  }

  /**
   * A font sized for logPixelsY layout pixels per inch grows with the layout on the device.
   */
  public void setFont(O.TextFont font, int scale, int logPixelsY)
  {
    // The font's resolution is rescaled by device over layout, so a 96-per-inch font painted on a
    // 144 device is sized for 144 and keeps pace with the scaled geometry.
    m_dc.setFont(font, scale, (int) Math.round(logPixelsY * (double) m_dc.getLogPixelsY() / m_resY));
  }

  public int getTextHeight()
  {
    // Text metrics come back in layout pixels to match the coordinates callers lay text out in.
    return uy(m_dc.getTextHeight());
  }

  public int getTextDescent()
  {
    return uy(m_dc.getTextDescent());
  }

  public int getAverageCharWidth()
  {
    return ux(m_dc.getAverageCharWidth());
  }

  public int getTextWidth(char c)
  {
    return ux(m_dc.getTextWidth(c));
  }

  public void drawText(BI.TextBuffer text, O.Bounds r, long style)
  {
    O.Bounds s = scaled(r);
    m_dc.drawText(text, s, style);
    // The size is written back only after the wrapped context has measured into the scaled bounds.
    unscale(s, r, style);
  }

  public void drawText(BI.TextBuffer text, O.Bounds r, O.TextStyle attr)
  {
    O.Bounds s = scaled(r);
    m_dc.drawText(text, s, attr);
  }

  public void drawText(BI.TextBuffer text, O.Bounds r, O.TextStyle attr, long style)
  {
    O.Bounds s = scaled(r);
    m_dc.drawText(text, s, attr, style);
    unscale(s, r, style);
  }

  public void drawText(BI.TextBuffer text, O.Rect r, long style, O.TextRuns runs)
  {
    O.Rect s = scaled(r);
    m_dc.drawText(text, s, style, runs);
    if ((style & 0xF000L) != 0)
    {
      // The Rect form writes back only the right and bottom edges, in layout pixels.
      r.right = ux(s.right);
      r.bottom = uy(s.bottom);
    }
  }
}
