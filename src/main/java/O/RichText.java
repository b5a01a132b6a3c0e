package O;

/**
 * Text with its rich text runs.
 */
public class RichText extends BI.TextBuffer
{
  public TextRuns m_textRuns;

  public RichText()
  {
  }

  public RichText(BI.TextBuffer text, TextRuns runs)
  {
    append(text);
    // The runs are shared with the caller, not copied.
    m_textRuns = runs;
  }

  public TextRuns getTextRuns()
  {
    return m_textRuns;
  }
}
