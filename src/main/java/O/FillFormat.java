package O;

/**
 * Fill format: automatic, transparent, solid in the foreground colour, a gradient given as
 * DrawingML text, or one of 48 patterns (0 to 47) in foreground and background colours.
 */
public class FillFormat
{
  private final boolean auto;
  private final boolean transparent;
  private final int pattern;
  private final int foreground;
  private final int background;
  private final String gradient;

  // pattern -1 is a solid fill.
  public FillFormat(boolean auto, boolean transparent, int pattern, int foreground, int background, String gradient)
  {
    this.auto = auto;
    this.transparent = transparent;
    this.pattern = pattern;
    this.foreground = foreground;
    this.background = background;
    this.gradient = gradient;
  }

  public boolean isAuto()
  {
    return auto;
  }

  public boolean isTransparent()
  {
    // auto wins over every other setting: an automatic fill is never transparent, solid or a
    // pattern.
    return !auto && transparent;
  }

  public boolean isSolid()
  {
    // Any negative pattern counts as solid, not only -1.
    return !auto && !transparent && pattern < 0;
  }

  public boolean isPattern()
  {
    // The pattern is read only when the fill is neither automatic nor transparent.
    return !auto && !transparent && pattern >= 0;
  }

  public int getPattern()
  {
    return pattern;
  }

  public int getForegroundColor()
  {
    return foreground;
  }

  public int getBackgroundColor()
  {
    return background;
  }

  public String getGradientString()
  {
    return gradient;
  }
}
