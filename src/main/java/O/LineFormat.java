package O;

/**
 * Line format: automatic, or a colour index, dash style (1 solid, 2 dot, 3 short dash, 4 dash,
 * 5 dash dot, 6 long dash, 7 long dash dot, 8 long dash dot dot, 9 short dash dot dot) and
 * width in EMUs; a transparent line draws nothing.
 */
public class LineFormat
{
  /**
   * Package-private so that ShapeLine can expose them.
   */
  final boolean auto;
  final boolean transparent;
  final int color;
  final int style;
  /**
   * 12700 EMUs make a point and 914400 an inch.
   */
  final int widthEMUs;

  public LineFormat(boolean auto, boolean transparent, int color, int style, int widthEMUs)
  {
    this.auto = auto;
    this.transparent = transparent;
    this.color = color;
    this.style = style;
    this.widthEMUs = widthEMUs;
  }

  public boolean isAuto()
  {
    return auto;
  }
}
