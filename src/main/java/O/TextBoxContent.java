package O;

/**
 * Rich text of a text box: its characters with their runs, the font of text before the first
 * run, its layout style and reading order (0 by context, 1 left to right, 2 right to left).
 */
public class TextBoxContent
{
  /**
   * A content's own buffer. getCharBuffer hands out this same object.
   */
  RichText m_chars = new RichText();
  TextFont m_font;
  TextStyle m_style = new TextStyle();
  int m_readingOrder;

  public void setText(String text)
  {
    m_chars.init(text);
    // The runs are dropped because their positions refer to the old text.
    m_chars.m_textRuns = null;
  }

  public String getText()
  {
    return m_chars.toString();
  }

  public RichText getCharBuffer()
  {
    return m_chars;
  }

  public TextRuns getRuns()
  {
    // Runs are made on first request, so this never returns null.
    if (m_chars.m_textRuns == null)
      m_chars.m_textRuns = new TextRuns();
    return m_chars.m_textRuns;
  }

  public void setFont(TextFont font)
  {
    m_font = font;
  }

  /**
   * The font of text before the first run; null when the text has none of its own.
   */
  public TextFont getFont()
  {
    return m_font;
  }

  public TextStyle getStyle()
  {
    return m_style;
  }

  public void setWordWrap(boolean wrap)
  {
    m_style.setWordWrap(wrap);
  }

  public void setCharacterWrap(boolean wrap)
  {
    m_style.setCharacterWrap(wrap);
  }

  public void setTopLineAdjustment(boolean adjust)
  {
    m_style.setTopLineAdjustment(adjust);
  }

  public int getReadingOrder()
  {
    return m_readingOrder;
  }

  public void setReadingOrder(int order)
  {
    m_readingOrder = order;
  }

  // The runs are copied, their fonts shared.
  public void copy(TextBoxContent src, BI.CopyContext copyInfo)
  {
    // A new buffer, so one handed out earlier by getCharBuffer is left as it was.
    m_chars = new RichText();
    m_chars.append(src.m_chars);
    if (src.m_chars.m_textRuns != null)
    {
      m_chars.m_textRuns = new TextRuns();
      m_chars.m_textRuns.copy(src.m_chars.m_textRuns);
    }
    // The font object is shared between the two contents.
    m_font = src.m_font;
    // A new style, so later changes to either content's style do not reach the other.
    m_style = new TextStyle();
    m_style.copy(src.m_style);
    m_readingOrder = src.m_readingOrder;
  }
}
