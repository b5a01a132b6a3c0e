/*
 * Gives read-only access to the transparency, colour, style and width in EMUs of a line, and
 * passes every constructor argument unchanged to LineFormat.
 */
package O;

/**
 * Line of a shape.
 */
public class ShapeLine extends LineFormat
{
  public ShapeLine(boolean auto, boolean transparent, int color, int style, int widthEMUs)
  {
    super(auto, transparent, color, style, widthEMUs);
  }

  public boolean isTransparent()
  {
    return transparent;
  }

  public int getColor()
  {
    return color;
  }

  public int getStyle()
  {
    return style;
  }

  public int getWidthEMUs()
  {
    return widthEMUs;
  }
}
