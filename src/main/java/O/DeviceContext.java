package O;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterGraphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Drawing context over a java.awt.Graphics2D: a component, an image or a printer page. A context
 * made without Graphics only measures (isDefaultInfo). Coordinates are device pixels from the
 * viewport origin moved by translate; colours are palette indices; font heights are twips.
 * drawText styles: 0x1 centre and 0x2 right horizontally, 0x4 centre and 0x8 bottom vertically,
 * 0x100 word wrap, any of 0xF000 only measures and writes the size the text needs into the
 * rectangle, 0x4000000 clips to the rectangle with ellipses, getRotationValue adds a rotation.
 */
public class DeviceContext
{
  /**
   * ROTATED marks an angle kept as a signed byte in bits 16 to 23; any one of the four MEASURE
   * bits makes a call measure only.
   */
  private static final long H_CENTER = 0x1L, H_RIGHT = 0x2L, V_CENTER = 0x4L, V_BOTTOM = 0x8L,
    WRAP = 0x100L, MEASURE = 0xF000L, ROTATED = 0x1000000L, FIT = 0x4000000L;
  /**
   * Orientation value for stacked text, just above the range of -90 to 90.
   */
  private static final int STACKED = 91;

  protected Graphics2D g;
  /**
   * The transform the graphics came with; origin and translations are always applied fresh on top
   * of it, so they never accumulate.
   */
  private final AffineTransform base;
  private final boolean info;
  private final Palette palette;
  private int orgX, orgY, transX, transY;
  private final int logPixelsX, logPixelsY;
  /**
   * Percent: 100 is unzoomed.
   */
  private int scale = 100;
  private short antialiasing;
  private boolean printing;
  private ImageMapNode imageMap;
  /**
   * Stack of clips for saveClip and restoreClip, held in device space; null stands for no clip.
   */
  private final ArrayList<Shape> clips = new ArrayList<Shape>();

  private Color pen = Color.black;
  private Stroke penStroke = new BasicStroke(1);
  private Color fill;
  private Color textColor = Color.black;
  private TextFont font;
  private Font awtFont;
  /**
   * Font scale and resolution of the current font, which can differ from the context's own.
   */
  private int fontScale = 100, fontLogPixels;

  /**
   * A context that only measures, at 96 pixels per inch.
   */
  protected DeviceContext()
  {
    // A 1 by 1 image gives font metrics without any real target.
    this(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), null, true);
  }

  /**
   * A context painting on a copy of g with the colours of palette (the default palette if null).
   * Printer graphics count 72 pixels per inch and start with the printing flag set, a screen as
   * many as the preferences tell.
   */
  public DeviceContext(Graphics g, Palette palette)
  {
    // The copy keeps transform, clip and colour changes away from the caller's Graphics, and
    // dispose frees only the copy.
    this(g.create(), palette, false);
  }

  private DeviceContext(Graphics g, Palette palette, boolean info)
  {
    this.g = (Graphics2D) g;
    this.info = info;
    this.palette = palette != null ? palette : new Palette();
    base = this.g.getTransform();
    // Either printing Graphics type or a printer device marks a printer.
    printing = g instanceof PrinterGraphics || g instanceof PrintGraphics
      || this.g.getDeviceConfiguration().getDevice().getType() == GraphicsDevice.TYPE_PRINTER;
    // 72 for printers, 96 for measuring contexts, else the screen resolution from the preferences.
    logPixelsX = logPixelsY = printing ? 72 : info ? 96 : DisplayPreferences.screenResolution();
    fontLogPixels = logPixelsY;
    // A default font is set up so that text can be measured before any setFont.
    font = new TextFont((BI.Group) null);
    awtFont = awtFont(font);
  }

  /**
   * Frees the graphics; the context is not used after.
   */
  public void dispose()
  {
    g.dispose();
  }

  public boolean isDefaultInfo()
  {
    return info;
  }

  public boolean isPrinting()
  {
    return printing;
  }

  public void setPrinting(boolean printing)
  {
    this.printing = printing;
  }

  public ImageMapNode getImageMap()
  {
    return imageMap;
  }

  public void setImageMap(ImageMapNode map)
  {
    imageMap = map;
  }

  // ---- units

  public int getLogPixelsX()
  {
    return logPixelsX;
  }

  public int getLogPixelsY()
  {
    return logPixelsY;
  }

  // Pixels per inch of the device itself, as the graphics' own transform maps them.
  public int getActualPixelsX()
  {
    // hypot also counts a rotated device transform; for example 96 pixels per inch under a scale
    // of 2 gives 192.
    return (int) Math.round(logPixelsX * Math.hypot(base.getScaleX(), base.getShearY()));
  }

  public int getActualPixelsY()
  {
    return (int) Math.round(logPixelsY * Math.hypot(base.getScaleY(), base.getShearX()));
  }

  public int getPixelsPerPointX()
  {
    // Rounded, with at least 1: 96 gives 1, 144 gives 2.
    return Math.max(1, Math.round(logPixelsX / 72f));
  }

  // Zoom in percent applied to twips conversions and to fonts selected without a scale.
  public int getScale()
  {
    return scale;
  }

  public void setScale(int scale)
  {
    this.scale = scale;
  }

  public int twips2DeviceX(int twips)
  {
    // 144000 is 1440 twips per inch times 100 percent: 1440 twips at 96 pixels per inch give 96
    // pixels at scale 100 and 144 at scale 150.
    return (int) Math.round(twips * (double) logPixelsX * scale / 144000.0);
  }

  public int twips2DeviceY(int twips)
  {
    return (int) Math.round(twips * (double) logPixelsY * scale / 144000.0);
  }

  public int device2TwipsX(int pixels)
  {
    return (int) Math.round(pixels * 144000.0 / ((double) logPixelsX * scale));
  }

  public int device2TwipsY(int pixels)
  {
    // Goes through the double version and rounds once.
    return (int) Math.round(device2TwipsY((double) pixels));
  }

  public double device2TwipsY(double pixels)
  {
    return pixels * 144000.0 / ((double) logPixelsY * scale);
  }

  // Drawing units are device pixels here; a scaled context maps its own.
  public int draw2DeviceX(int units)
  {
    return units;
  }

  public int draw2DeviceY(int units)
  {
    return units;
  }

  // ---- origin and clipping

  public void setViewportOrg(int x, int y)
  {
    orgX = x;
    orgY = y;
    applyOrigin();
  }

  public void translate(int dx, int dy)
  {
    transX += dx;
    transY += dy;
    applyOrigin();
  }

  private void applyOrigin()
  {
    // The transform is reset to base and then moved by the total offset, so repeated calls replace
    // the offset and do not add to it.
    g.setTransform(base);
    g.translate(orgX + transX, orgY + transY);
  }

  // Keeps the current clip and narrows it to r, until restoreClip.
  public void saveClip(Rect r)
  {
    Shape clip = g.getClip();
    // getClip is in user space; it is stored in device space, so restoreClip stays right after the
    // translation changes.
    clips.add(clip == null ? null : g.getTransform().createTransformedShape(clip));
    g.clipRect(r.left, r.top, r.getWidth(), r.getHeight());
  }

  public void restoreClip()
  {
    // Each call undoes the latest saveClip; with no saveClip left, remove throws
    // IndexOutOfBoundsException.
    Shape clip = clips.remove(clips.size() - 1);
    AffineTransform t = g.getTransform();
    // With the identity transform set, the device-space shape is not moved again; a null clip
    // removes clipping.
    g.setTransform(new AffineTransform());
    g.setClip(clip);
    g.setTransform(t);
  }

  // Bounds of the clip; without a clip, a rectangle wider than any device.
  public Bounds getClipBounds()
  {
    Bounds r = new Bounds();
    // With no clip, the result is a square 200000 pixels wide centred on the origin.
    Rectangle c = g.getClipBounds();
    if (c == null)
      r.setBounds(-100000, -100000, 200000, 200000);
    else
      r.setBounds(c.x, c.y, c.width, c.height);
    return r;
  }

  public void copyArea(int x, int y, int width, int height, int dx, int dy)
  {
    g.copyArea(x, y, width, height, dx, dy);
  }

  // ---- pens and fills

  // 1 is on, 0 off.
  public short getAntialiasing()
  {
    return antialiasing;
  }

  public void setAntialiasing(short antialiasing)
  {
    this.antialiasing = antialiasing;
    boolean on = antialiasing != 0;
    // One flag sets both the shape and the text antialiasing hints.
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, on ? RenderingHints.VALUE_ANTIALIAS_ON
      : RenderingHints.VALUE_ANTIALIAS_OFF);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, on ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON
      : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
  }

  private Color color(int index)
  {
    // Color(int) ignores the top byte, so palette colours are opaque.
    return new Color(palette.getRGB(index));
  }

  // A solid pen one pixel wide; a negative index draws no lines.
  public void setPen(int color)
  {
    setPen(1, 1, color);
  }

  // style as in LineFormat, 0 for no line; width in pixels.
  public void setPen(int style, int width, int color)
  {
    // Style 0 or a negative colour index clears the pen, so lines and outlines are skipped.
    if (style == 0 || color < 0)
    {
      pen = null;
      return;
    }
    pen = color(color);
    // Widths below 1 are drawn as 1.
    width = Math.max(width, 1);
    float[] dash = null;
    // Style 1 and any style not listed draw solid.
    switch (style)
    {
      case 2: dash = new float[] { 1, 1 }; break;
      case 3: dash = new float[] { 3, 1 }; break;
      case 4: dash = new float[] { 4, 3 }; break;
      case 5: dash = new float[] { 4, 3, 1, 3 }; break;
      case 6: dash = new float[] { 8, 3 }; break;
      case 7: dash = new float[] { 8, 3, 1, 3 }; break;
      case 8: dash = new float[] { 8, 3, 1, 3, 1, 3 }; break;
      case 9: dash = new float[] { 3, 1, 1, 1, 1, 1 }; break;
    }
    // Dash lengths grow with the width: style 4 at width 2 gives {8, 6}.
    if (dash != null)
      for (int i = 0; i < dash.length; i++)
        dash[i] *= width;
    // BasicStroke requires a miter limit with a dash array; the dash starts at phase 0.
    penStroke = dash == null ? new BasicStroke(width)
      : new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0);
  }

  // An automatic line is solid, one pixel, in the window text colour.
  public void setPen(LineFormat line)
  {
    // Example: 12700 EMUs at 96 pixels per inch are 1.33 pixels, which rounds to 1; a result of 0
    // is raised to 1 by setPen.
    if (line.transparent)
      pen = null;
    else if (line.auto)
      setPen(1, 1, 64);
    else
      setPen(line.style, (int) Math.round(line.widthEMUs * (double) logPixelsX / 914400.0), line.color);
  }

  // A negative index fills nothing.
  public void setFill(int color)
  {
    fill = color < 0 ? null : color(color);
  }

  public void setTextColor(int color)
  {
    textColor = color(color);
  }

  // ---- shapes

  // Fills the inside with the fill and outlines it with the pen; right and bottom are outside.
  public void rectangle(int left, int top, int right, int bottom)
  {
    // Corners may come in any order.
    int x = Math.min(left, right), y = Math.min(top, bottom);
    int w = Math.abs(right - left), h = Math.abs(bottom - top);
    if (fill != null)
    {
      g.setColor(fill);
      g.fillRect(x, y, w, h);
    }
    // No outline for an empty rectangle. drawRect covers w+1 by h+1 pixels, so w-1 and h-1 keep it
    // inside right and bottom.
    if (pen != null && w > 0 && h > 0)
    {
      g.setColor(pen);
      g.setStroke(penStroke);
      g.drawRect(x, y, w - 1, h - 1);
    }
  }

  public void rectangle(Bounds r)
  {
    rectangle(r.x, r.y, r.x + r.width, r.y + r.height);
  }

  // With the pen colour and fill colour given for this one rectangle.
  public void rectangle(int left, int top, int right, int bottom, int color, int fillColor)
  {
    // Pen and fill are restored afterwards, so this call changes neither; the text colour is not
    // touched.
    Color oldPen = pen, oldFill = fill;
    // A negative pen colour draws no outline.
    pen = color < 0 ? null : color(color);
    setFill(fillColor);
    rectangle(left, top, right, bottom);
    pen = oldPen;
    fill = oldFill;
  }

  public void fillRect(int x, int y, int width, int height)
  {
    if (fill != null)
    {
      g.setColor(fill);
      g.fillRect(x, y, width, height);
    }
  }

  /**
   * Paints image scaled into the rectangle, in its own colours.
   */
  public void drawImage(java.awt.Image image, int x, int y, int width, int height)
  {
    g.drawImage(image, x, y, width, height, null);
  }

  /**
   * Ignores pen and fill.
   */
  public void blackness(int x, int y, int width, int height)
  {
    g.setColor(Color.black);
    g.fillRect(x, y, width, height);
  }

  public void fillPolygon(int[] xs, int[] ys, int n)
  {
    if (fill != null)
    {
      g.setColor(fill);
      g.fillPolygon(xs, ys, n);
    }
  }

  public void polyLine(int[] xs, int[] ys, int n)
  {
    if (pen != null)
    {
      g.setColor(pen);
      g.setStroke(penStroke);
      g.drawPolyline(xs, ys, n);
    }
  }

  public void polygon(Polygon p)
  {
    // Filled first, so the outline lies on top.
    fillPolygon(p.xpoints, p.ypoints, p.npoints);
    if (pen != null)
    {
      g.setColor(pen);
      g.setStroke(penStroke);
      g.drawPolygon(p.xpoints, p.ypoints, p.npoints);
    }
  }

  // Angles in degrees, counterclockwise from three o'clock.
  public void pieSlice(int x, int y, int width, int height, int start, int extent)
  {
    // Start and extent are in degrees; a positive extent turns counterclockwise.
    Arc2D arc = new Arc2D.Double(x, y, width, height, start, extent, Arc2D.PIE);
    if (fill != null)
    {
      g.setColor(fill);
      g.fill(arc);
    }
    if (pen != null)
    {
      g.setColor(pen);
      g.setStroke(penStroke);
      g.draw(arc);
    }
  }

  // Button face with a raised edge, or a flat dark edge when pressed.
  public void paintChildButton(int x, int y, int width, int height, boolean pressed)
  {
    // Sets its own one-pixel stroke and leaves it on the graphics; pen drawing sets penStroke
    // again each time.
    g.setStroke(new BasicStroke(1));
    g.setColor(color(66));
    g.fillRect(x, y, width, height);
    if (pressed)
    {
      g.setColor(color(67));
      g.drawRect(x, y, width - 1, height - 1);
    }
    else
      bevel(x, y, width, height, true);
  }

  // Two pixel edge, raised or sunken, around an inside filled with colour fillColor (none if negative).
  public void paintThick3dRect(int x, int y, int width, int height, boolean raised, int fillColor)
  {
    if (fillColor >= 0)
    {
      g.setColor(color(fillColor));
      // The inside starts 2 pixels in, within the two one-pixel edges.
      g.fillRect(x + 2, y + 2, width - 4, height - 4);
    }
    g.setStroke(new BasicStroke(1));
    bevel(x, y, width, height, raised);
  }

  private void bevel(int x, int y, int w, int h, boolean raised)
  {
    // Two nested one-pixel edges; raised and sunken swap the colour pairs.
    edge(x, y, w, h, color(raised ? 69 : 67), color(raised ? 68 : 70));
    edge(x + 1, y + 1, w - 2, h - 2, color(raised ? 70 : 68), color(raised ? 67 : 69));
  }

  private void edge(int x, int y, int w, int h, Color topLeft, Color bottomRight)
  {
    g.setColor(topLeft);
    // Top and left stop one pixel short of the far corners, which the bottom and right lines draw.
    g.drawLine(x, y, x + w - 2, y);
    g.drawLine(x, y, x, y + h - 2);
    g.setColor(bottomRight);
    g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
    g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
  }

  // ---- fonts

  // At the context's scale and pixels per inch.
  public void setFont(TextFont font)
  {
    setFont(font, scale, logPixelsY);
  }

  // The font's height at scale percent on a device of logPixelsY pixels per inch; the text takes
  // the font's colour.
  public void setFont(TextFont font, int scale, int logPixelsY)
  {
    this.font = font;
    fontScale = scale;
    fontLogPixels = logPixelsY;
    awtFont = awtFont(font);
    // The text colour now follows the font and replaces any earlier setTextColor.
    textColor = new Color(font.getColor().getRGB());
  }

  /**
   * Access-ordered LinkedHashMap: it drops the least recently used font past 256 entries. It is
   * shared by all contexts, so it is used only while synchronized on it.
   */
  private static final Map<String, Font> fontCache = new LinkedHashMap<String, Font>(64, 0.75f, true)
  {
    protected boolean removeEldestEntry(Map.Entry<String, Font> e)
    {
      return size() > 256;
    }
  };
  private static Set<String> families;

  private Font awtFont(TextFont f)
  {
    // The size is in device pixels: 240 twips at 100 percent and 96 pixels per inch give 16.
    float size = (float) (f.m_nHeight * (double) fontScale * fontLogPixels / 144000.0);
    // The key holds every attribute put into the font; shadow draws separately and is not part of
    // it.
    String key = f.m_name + '|' + f.m_iFamily + '|' + size + '|' + f.m_bBold + f.m_bItalic + f.m_bUnderline
      + f.m_bStrikeout;
    synchronized (fontCache)
    {
      Font awt = fontCache.get(key);
      if (awt == null)
      {
        Map<TextAttribute, Object> a = new HashMap<TextAttribute, Object>();
        a.put(TextAttribute.FAMILY, family(f));
        a.put(TextAttribute.SIZE, size);
        a.put(TextAttribute.WEIGHT, f.m_bBold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
        a.put(TextAttribute.POSTURE, f.m_bItalic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        if (f.m_bUnderline)
          a.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        if (f.m_bStrikeout)
          a.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        fontCache.put(key, awt = Font.getFont(a));
      }
      return awt;
    }
  }

  // The font's face if installed, else a face of its family.
  private static String family(TextFont f)
  {
    // The installed family names are read once per process and compared in lower case, so the case
    // of a font name does not matter.
    if (families == null)
    {
      Set<String> names = new HashSet<String>();
      for (String n : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
        names.add(n.toLowerCase(Locale.ROOT));
      families = names;
    }
    // The font's own spelling of the name is passed on.
    if (f.m_name != null && families.contains(f.m_name.toLowerCase(Locale.ROOT)))
      return f.m_name;
    // Family codes 1, 2 and 3 pick the logical serif, sans serif and monospaced fonts; other codes
    // keep the name, or Dialog when there is none.
    switch (f.m_iFamily)
    {
      case 1: return Font.SERIF;
      case 3: return Font.MONOSPACED;
      case 2: return Font.SANS_SERIF;
      default: return f.m_name != null ? f.m_name : Font.DIALOG;
    }
  }

  private FontMetrics metrics(Font f)
  {
    return g.getFontMetrics(f);
  }

  // Height of a line of the font, leading included.
  public int getTextHeight()
  {
    return metrics(awtFont).getHeight();
  }

  public int getTextDescent()
  {
    return metrics(awtFont).getDescent();
  }

  public int getAverageCharWidth()
  {
    String s = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    // Average over the 52 letters, rounded to the nearest pixel: a total of 312 gives (312 + 26) /
    // 52 = 6.
    return (metrics(awtFont).stringWidth(s) + s.length() / 2) / s.length();
  }

  public int getTextWidth(char c)
  {
    return metrics(awtFont).charWidth(c);
  }

  // ---- text

  // Rotation of a cell's orientation (degrees counterclockwise from -90 to 90, 91 stacked) as
  // drawText style bits.
  public static long getRotationValue(short orientation)
  {
    // Zero means no rotation and sets no bits. The angle is kept as its low byte and read back as
    // a signed byte, so -45 survives as 0xD3.
    return orientation == 0 ? 0L : ROTATED | ((long) (orientation & 0xFF) << 16);
  }

  public void drawText(BI.TextBuffer text, Bounds r, long style)
  {
    drawText(text, r, null, style);
  }

  public void drawText(BI.TextBuffer text, Bounds r, TextStyle attr)
  {
    drawText(text, r, attr, 0L);
  }

  // The style's wrapping, ellipses, orientation and line spacing come with style.
  public void drawText(BI.TextBuffer text, Bounds r, TextStyle attr, long style)
  {
    // The box is left, top, right, bottom; measuring writes back only width and height.
    int[] box = { r.x, r.y, r.x + r.width, r.y + r.height };
    text(text, box, style, null, attr);
    if ((style & MEASURE) != 0)
    {
      r.width = box[2] - box[0];
      r.height = box[3] - box[1];
    }
  }

  // runs give the fonts of rich text; the text before the first run has the context's font.
  public void drawText(BI.TextBuffer text, Rect r, long style, TextRuns runs)
  {
    int[] box = { r.left, r.top, r.right, r.bottom };
    text(text, box, style, runs, null);
    if ((style & MEASURE) != 0)
    {
      // Measuring changes only right and bottom; left and top stay.
      r.right = box[2];
      r.bottom = box[3];
    }
  }

  /**
   * A line of laid out text: characters start to end, its width, height and baseline.
   */
  private static final class Line
  {
    int start, end, width, height, ascent;
  }

  /**
   * Rebuilt by setRuns on every text call.
   */
  private Font[] runFonts;
  private int[] runStarts;
  private Color[] runColors;

  private void text(BI.TextBuffer text, int[] box, long style, TextRuns runs, TextStyle attr)
  {
    char[] chars = text.m_chars;
    int length = text.m_nLength;
    boolean wrap = (style & WRAP) != 0;
    boolean charWrap = false, ellipses = (style & FIT) != 0, topLine = true;
    int spacing = 0;
    // The byte cast restores the sign of a negative angle.
    int rotation = (style & ROTATED) != 0 ? (byte) ((style >> 16) & 0xFF) : 0;
    if (attr != null)
    {
      wrap |= attr.m_bWordWrap;
      charWrap = attr.m_bCharacterWrap;
      ellipses |= attr.m_bEllipses;
      topLine = attr.m_bTopLineAdjustment;
      // Spacing is in twips at 1440 per inch and ignores scale: 240 twips at 96 pixels per inch
      // give 16 pixels.
      spacing = (int) Math.round(attr.m_interLineSpacing * (double) logPixelsY / 1440.0);
      // A style's orientation replaces the one from the style bits only when it is not automatic
      // and not 0.
      if (!attr.m_bOrientationAuto && attr.m_orientation != 0)
        rotation = attr.m_orientation;
    }
    setRuns(runs);

    int boxWidth = box[2] - box[0], boxHeight = box[3] - box[1];
    boolean upright = rotation == 90 || rotation == -90;
    // Wrapping width: the box width when unrotated, the box height at 90 and -90, and no limit at
    // other angles. Wrapping is off when this is not positive.
    int avail = rotation == 0 ? boxWidth : upright ? boxHeight : Integer.MAX_VALUE;
    ArrayList<Line> lines = layout(chars, length, rotation == STACKED, wrap && avail > 0, charWrap, avail);

    int width = 0, height = 0;
    for (int i = 0; i < lines.size(); i++)
    {
      Line l = lines.get(i);
      width = Math.max(width, l.width);
      // Spacing goes before every line, except the first when topLine is set.
      height += l.height + (i > 0 || !topLine ? spacing : 0);
    }
    double angle = rotation == STACKED ? 0 : Math.toRadians(rotation);
    double cos = Math.abs(Math.cos(angle)), sin = Math.abs(Math.sin(angle));
    // Size of the rotated block; the -1e-9 keeps exact results from rounding up one pixel. 100 by
    // 20 at 90 degrees measures 20 by 100.
    int outerWidth = (int) Math.ceil(width * cos + height * sin - 1e-9);
    int outerHeight = (int) Math.ceil(width * sin + height * cos - 1e-9);
    // Measuring returns before drawing anything; the box keeps its origin.
    if ((style & MEASURE) != 0)
    {
      box[2] = box[0] + outerWidth;
      box[3] = box[1] + outerHeight;
      return;
    }

    // place the rotated block in the box, then draw it unrotated around its centre
    int x = (style & H_RIGHT) != 0 ? box[2] - outerWidth
      : (style & H_CENTER) != 0 ? box[0] + (boxWidth - outerWidth) / 2 : box[0];
    // Integer halving; a block larger than the box is centred past its left or top edge.
    int y = (style & V_BOTTOM) != 0 ? box[3] - outerHeight
      : (style & V_CENTER) != 0 ? box[1] + (boxHeight - outerHeight) / 2 : box[1];
    // Only ellipses clip to the box, so other text may draw outside it.
    Shape oldClip = g.getClip();
    if (ellipses)
      g.clipRect(box[0], box[1], boxWidth, boxHeight);
    AffineTransform old = g.getTransform();
    // The block is drawn around its centre. Screen y points down, so -angle turns a positive
    // orientation counterclockwise.
    g.translate(x + outerWidth / 2.0, y + outerHeight / 2.0);
    g.rotate(-angle);
    // Width that a line must fit for the ellipsis check.
    int lineWidth = rotation == 0 ? boxWidth : upright ? boxHeight : width;
    double top = -height / 2.0;
    for (int i = 0; i < lines.size(); i++)
    {
      Line l = lines.get(i);
      if (i > 0 || !topLine)
        top += spacing;
      int w = l.width;
      int end = l.end;
      // A cut line loses whole characters until the text plus "..." fits; this may leave only the
      // dots.
      boolean cut = ellipses && w > lineWidth;
      if (cut)
      {
        // The dots are measured in the font of the line's last character before cutting.
        int dots = metrics(fontAt(Math.max(l.start, end - 1))).stringWidth("...");
        while (end > l.start && width(chars, l.start, end) + dots > lineWidth)
          end--;
        w = width(chars, l.start, end) + dots;
      }
      double left = -width / 2.0;
      // Stacked characters are always centred.
      if ((style & H_RIGHT) != 0 && rotation != STACKED)
        left += width - w;
      else if ((style & H_CENTER) != 0 || rotation == STACKED)
        left += (width - w) / 2.0;
      float baseline = (float) (top + l.ascent);
      float pos = (float) left;
      for (int s = l.start; s < end; )
      {
        int e = segmentEnd(s, end);
        Font f = fontAt(s);
        g.setFont(f);
        // A shadow is drawn only for single-font text, 1 pixel right and down and before the text
        // so the text covers it.
        if (font != null && font.m_bShadow && runs == null)
        {
          g.setColor(color(67));
          g.drawString(new String(chars, s, e - s), pos + 1, baseline + 1);
        }
        g.setColor(colorAt(s));
        g.drawString(new String(chars, s, e - s), pos, baseline);
        // Advances by the width in this segment's own font.
        pos += metrics(f).charsWidth(chars, s, e - s);
        s = e;
      }
      if (cut)
      {
        Font f = fontAt(Math.max(l.start, end - 1));
        g.setFont(f);
        g.setColor(colorAt(Math.max(l.start, end - 1)));
        g.drawString("...", pos, baseline);
      }
      top += l.height;
    }
    // The transform is restored, and the clip too when ellipses set one.
    g.setTransform(old);
    if (ellipses)
      g.setClip(oldClip);
  }

  private void setRuns(TextRuns runs)
  {
    int n = runs == null ? 0 : runs.getNumFonts();
    // Slot 0 holds the context's font and colour and starts at 0; run i goes into slot i+1 from
    // its m_iPos on.
    runFonts = new Font[n + 1];
    runStarts = new int[n + 1];
    runColors = new Color[n + 1];
    runFonts[0] = awtFont;
    runColors[0] = textColor;
    for (int i = 0; i < n; i++)
    {
      TextFont f = runs.getFont(i);
      runFonts[i + 1] = awtFont(f);
      runColors[i + 1] = new Color(f.getColor().getRGB());
      runStarts[i + 1] = runs.m_runs[i].m_iPos;
    }
  }

  private int runAt(int pos)
  {
    int r = 0;
    // Picks the last slot whose start is at or before pos.
    for (int i = 1; i < runStarts.length; i++)
      if (runStarts[i] <= pos)
        r = i;
    return r;
  }

  private Font fontAt(int pos)
  {
    return runFonts[runAt(pos)];
  }

  private Color colorAt(int pos)
  {
    return runColors[runAt(pos)];
  }

  // End of the stretch from pos on with one font, at most end.
  private int segmentEnd(int pos, int end)
  {
    int r = runAt(pos);
    // The segment ends at the first later run start, or at end.
    for (int i = r + 1; i < runStarts.length; i++)
      if (runStarts[i] > pos)
        return Math.min(end, runStarts[i]);
    return end;
  }

  private int width(char[] chars, int start, int end)
  {
    int w = 0;
    for (int s = start; s < end; )
    {
      int e = segmentEnd(s, end);
      w += metrics(fontAt(s)).charsWidth(chars, s, e - s);
      s = e;
    }
    return w;
  }

  // Splits the text at line breaks, at every character when stacked, and when wrapping where a
  // line would be wider than avail: after a space, or anywhere with charWrap or in a word wider
  // than a line.
  private ArrayList<Line> layout(char[] chars, int length, boolean stacked, boolean wrap, boolean charWrap,
    int avail)
  {
    ArrayList<Line> lines = new ArrayList<Line>();
    int start = 0;
    // <= length gives a line even for empty text and after a final break, so "a\n" makes "a" and
    // an empty line.
    while (start <= length)
    {
      int end = start;
      while (end < length && chars[end] != '\r' && chars[end] != '\n')
        end++;
      // CR LF counts as one break; a lone CR or LF also breaks.
      int next = end < length && chars[end] == '\r' && end + 1 < length && chars[end + 1] == '\n' ? end + 2 : end + 1;
      // When stacked, every character is a line, and an empty paragraph adds none.
      if (stacked)
        for (int i = start; i < end; i++)
          lines.add(line(chars, i, i + 1));
      else if (!wrap)
        lines.add(line(chars, start, end));
      else
      {
        int s = start;
        // do-while gives an empty paragraph one empty line when wrapping.
        do
        {
          int e = s, lastSpace = -1, w = 0;
          while (e < end)
          {
            int cw = metrics(fontAt(e)).charWidth(chars[e]);
            // Stops before the character that would overflow.
            if (w + cw > avail)
              break;
            w += cw;
            if (chars[e] == ' ')
              lastSpace = e;
            e++;
          }
          if (e < end)
          {
            // An overflowing space is also a break point.
            if (chars[e] == ' ')
              lastSpace = e;
            // Breaks after the last space unless charWrap is set. When not even one character
            // fits, the line takes one anyway so the loop moves on.
            if (lastSpace >= s && !charWrap)
              e = lastSpace;
            else if (e == s)
              e = s + 1;
          }
          int visible = e;
          // Trailing spaces are left out of the line's width, and the next line skips its leading
          // spaces.
          while (visible > s && chars[visible - 1] == ' ')
            visible--;
          Line l = line(chars, s, visible);
          lines.add(l);
          s = e;
          while (s < end && chars[s] == ' ')
            s++;
        }
        while (s < end);
      }
      start = next;
    }
    return lines;
  }

  private Line line(char[] chars, int start, int end)
  {
    Line l = new Line();
    l.start = start;
    l.end = end;
    l.width = width(chars, start, end);
    int descent = 0;
    // An empty line still takes the height of the font at its start.
    FontMetrics m = metrics(fontAt(start));
    l.ascent = m.getAscent();
    // The leading counts below the baseline.
    descent = m.getDescent() + m.getLeading();
    for (int s = start; s < end; )
    {
      int e = segmentEnd(s, end);
      m = metrics(fontAt(s));
      l.ascent = Math.max(l.ascent, m.getAscent());
      descent = Math.max(descent, m.getDescent() + m.getLeading());
      s = e;
    }
    l.height = l.ascent + descent;
    return l;
  }
}
