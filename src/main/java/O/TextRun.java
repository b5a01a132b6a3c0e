package O;

/**
 * Run of rich text: the font of the characters from position m_iPos on.
 */
public class TextRun
{
  public TextFont m_font;
  /**
   * Character index in the text; the run lasts until the next run's position or the end of the
   * text.
   */
  public int m_iPos;
}
