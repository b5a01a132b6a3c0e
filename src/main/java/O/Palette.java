package O;

import java.awt.SystemColor;

import javax.swing.UIManager;

/**
 * Palette: colour indices to RGB values. 0 to 63 are the book's indexed colours, which a book
 * may change; 64 on are the system colours of the user interface.
 */
public class Palette
{
  /**
   * The 64 book colours come first, then 12 system colours. These are read once, when the class
   * loads, so a later change of desktop theme is not picked up.
   */
  static final int[] DEFAULT_RGB =
  {
    0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
    0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
    0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
    0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
    0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
    0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
    0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
    0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333,
    // 64 window text, 65 window, 66 button face, 67 button shadow, 68 dark shadow,
    // 69 button light, 70 highlight edge, 71 button text, 72 tip background,
    // 73 selection, 74 selected text, 75 tip text; the selection takes the Swing look's colours,
    // as X11 gives a black selection that hides the black text of a drop-down's highlighted item
    SystemColor.windowText.getRGB() & 0xFFFFFF, SystemColor.window.getRGB() & 0xFFFFFF,
    SystemColor.control.getRGB() & 0xFFFFFF, SystemColor.controlShadow.getRGB() & 0xFFFFFF,
    SystemColor.controlDkShadow.getRGB() & 0xFFFFFF, SystemColor.controlHighlight.getRGB() & 0xFFFFFF,
    SystemColor.controlLtHighlight.getRGB() & 0xFFFFFF, SystemColor.controlText.getRGB() & 0xFFFFFF,
    SystemColor.info.getRGB() & 0xFFFFFF, UIManager.getColor("textHighlight").getRGB() & 0xFFFFFF,
    UIManager.getColor("textHighlightText").getRGB() & 0xFFFFFF, SystemColor.infoText.getRGB() & 0xFFFFFF,
  };

  /**
   * Each palette gets its own copy, so setRGB never changes DEFAULT_RGB or other palettes.
   */
  private final int[] rgb = DEFAULT_RGB.clone();

  // The default RGB value of a colour index, black for an index the palette lacks.
  static int getDefaultRGB(int index)
  {
    // Negative or too-large indices give black instead of throwing.
    return index >= 0 && index < DEFAULT_RGB.length ? DEFAULT_RGB[index] : 0;
  }

  public int getRGB(int index)
  {
    return index >= 0 && index < rgb.length ? rgb[index] : 0;
  }

  public void setRGB(int index, int value)
  {
    // Unlike getRGB, an index outside 0 to 75 throws here. The alpha byte is dropped.
    rgb[index] = value & 0xFFFFFF;
  }

  public int getRed(int index)
  {
    return (getRGB(index) >> 16) & 0xFF;
  }

  public int getGreen(int index)
  {
    return (getRGB(index) >> 8) & 0xFF;
  }

  public int getBlue(int index)
  {
    return getRGB(index) & 0xFF;
  }

  // The book colour from index first on (to 63) that comes closest to value.
  public int getNearestPaletteIndex(int value, int first)
  {
    // value is read as 0xRRGGBB; any bits above 24 are ignored.
    int r = (value >> 16) & 0xFF, g = (value >> 8) & 0xFF, b = value & 0xFF;
    int best = first;
    long bestDist = Long.MAX_VALUE;
    // The upper limit is fixed at 64, so system colours are never chosen. A first of 64 or more
    // returns first unchanged.
    for (int i = first; i < 64; i++)
    {
      int dr = r - getRed(i), dg = g - getGreen(i), db = b - getBlue(i);
      // Squared distance in RGB space. For example, 0x7F7F7F against 0x808080 at index 23 gives 1
      // + 1 + 1 = 3.
      long dist = (long) dr * dr + (long) dg * dg + (long) db * db;
      // Strict < means a tie keeps the lower index, so exact black with first 0 gives 0, not 8.
      if (dist < bestDist)
      {
        bestDist = dist;
        best = i;
      }
    }
    return best;
  }
}
