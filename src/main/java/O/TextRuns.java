package O;

/**
 * Fonts of rich text, one run per font, in the order of their start positions.
 */
public class TextRuns
{
  /**
   * Kept in increasing order of start position; nothing here checks that.
   */
  TextRun[] m_runs;

  public TextRuns()
  {
    // An empty array, not null, so getNumFonts is 0.
    m_runs = new TextRun[0];
  }

  public TextRuns(TextRun[] runs)
  {
    // The array is held as given, not copied.
    m_runs = runs;
  }

  public int getNumFonts()
  {
    return m_runs.length;
  }

  public TextFont getFont(int i)
  {
    return m_runs[i].m_font;
  }

  /**
   * The position of the first character of run i.
   */
  public int getPos(int i)
  {
    return m_runs[i].m_iPos;
  }

  public void setFont(int i, TextFont font)
  {
    m_runs[i].m_font = font;
  }

  public boolean isEmpty()
  {
    return m_runs.length == 0;
  }

  // Takes the runs of src as runs of its own; the fonts are shared.
  public void copy(TextRuns src)
  {
    // New TextRun objects, so setFont or position changes on the copy leave src alone; only the
    // fonts are shared.
    m_runs = new TextRun[src.m_runs.length];
    for (int i = 0; i < m_runs.length; i++)
    {
      m_runs[i] = new TextRun();
      m_runs[i].m_font = src.m_runs[i].m_font;
      m_runs[i].m_iPos = src.m_runs[i].m_iPos;
    }
  }
}
