package O;

/**
 * How text is laid out in its box: wrapping, ellipses, orientation and line spacing.
 * The orientation value is in degrees counterclockwise from -90 to 90, or 91 for stacked
 * letters; a new style has automatic orientation until a value is set.
 */
public class TextStyle
  implements TextAlignment
{
  boolean m_bWordWrap;
  boolean m_bCharacterWrap;
  boolean m_bEllipses;
  boolean m_bTopLineAdjustment;
  /**
   * Orientation is automatic until setOrientationValue; only copy can make it automatic again.
   */
  boolean m_bOrientationAuto = true;
  int m_orientation;
  int m_interLineSpacing;
  EHorizontal m_hAlign = eHorizontalLeft;
  EVertical m_vAlign = eVerticalTop;

  public void setWordWrap(boolean wrap)
  {
    m_bWordWrap = wrap;
  }

  public boolean isWordWrap()
  {
    return m_bWordWrap;
  }

  public void setCharacterWrap(boolean wrap)
  {
    m_bCharacterWrap = wrap;
  }

  public void setEllipses(boolean ellipses)
  {
    m_bEllipses = ellipses;
  }

  public void setTopLineAdjustment(boolean adjust)
  {
    m_bTopLineAdjustment = adjust;
  }

  // Extra space between lines, in twips.
  public void setInterLineSpacing(int spacing)
  {
    // In twips.
    m_interLineSpacing = spacing;
  }

  public boolean isOrientationAuto()
  {
    return m_bOrientationAuto;
  }

  /**
   * No range check: 91 means stacked, and other values are taken as given.
   */
  public void setOrientationValue(int value)
  {
    m_orientation = value;
    m_bOrientationAuto = false;
  }

  // 0 horizontal, 1 stacked, 2 upwards, 3 downwards, 4 any other angle.
  public int getOrientationType()
  {
    // Automatic and 0 degrees both count as horizontal.
    if (m_bOrientationAuto || m_orientation == 0)
      return 0;
    if (m_orientation == 91)
      return 1;
    if (m_orientation == 90)
      return 2;
    if (m_orientation == -90)
      return 3;
    // For example, 45 or -30.
    return 4;
  }

  public boolean isOrientationRightAngle()
  {
    // True also for automatic, horizontal and stacked text.
    return getOrientationType() != 4;
  }

  void copy(TextStyle src)
  {
    m_bWordWrap = src.m_bWordWrap;
    m_bCharacterWrap = src.m_bCharacterWrap;
    m_bEllipses = src.m_bEllipses;
    m_bTopLineAdjustment = src.m_bTopLineAdjustment;
    m_bOrientationAuto = src.m_bOrientationAuto;
    m_orientation = src.m_orientation;
    m_interLineSpacing = src.m_interLineSpacing;
    m_hAlign = src.m_hAlign;
    m_vAlign = src.m_vAlign;
  }

  public EHorizontal getHorizontalAlignment()
  {
    return m_hAlign;
  }

  public void setHorizontalAlignment(EHorizontal alignment)
  {
    m_hAlign = alignment;
  }

  public EVertical getVerticalAlignment()
  {
    return m_vAlign;
  }

  public void setVerticalAlignment(EVertical alignment)
  {
    m_vAlign = alignment;
  }
}
