package S;

/**
 * The back of a drawn area (a chart element): its fill, its outline and whether it casts a
 * shadow. Automatic fill and line are the defaults.
 */
public class BackDrop
{
  protected O.FillFormat m_fill;
  protected O.ShapeLine m_pen;
  protected boolean m_shadow;

  public BackDrop(O.FillFormat fill, O.ShapeLine pen)
  {
    m_fill = fill;
    m_pen = pen;
  }

  public O.FillFormat getFill()
  {
    return m_fill;
  }

  public O.ShapeLine getPen()
  {
    return m_pen;
  }

  public boolean isShadow()
  {
    return m_shadow;
  }

  public boolean isFillUsed()
  {
    // A missing or automatic fill counts as unused, so only an explicit fill, line or shadow makes
    // the back drop non-default.
    return m_fill != null && !m_fill.isAuto();
  }

  public boolean isLineUsed()
  {
    return m_pen != null && !m_pen.isAuto();
  }

  public boolean isDefaultFormat()
  {
    return !isFillUsed() && !isLineUsed() && !m_shadow;
  }
}
