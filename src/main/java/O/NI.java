package O;

/**
 * Text with its rich text runs.
 */
public class NI extends BI.T_2
{
  public PI m_textRuns;

  public NI()
  {
  }

  public NI(BI.T_2 text, PI runs)
  {
    append(text);
    m_textRuns = runs;
  }

  public PI getTextRuns()
  {
    return m_textRuns;
  }
}
