package O;

/**
 * Text with its rich text runs.
 */
public class RichText extends BI.T_2
{
  public TextRuns m_textRuns;

  public RichText()
  {
  }

  public RichText(BI.T_2 text, TextRuns runs)
  {
    append(text);
    m_textRuns = runs;
  }

  public TextRuns getTextRuns()
  {
    return m_textRuns;
  }
}
