package BI;

/**
 * Text of a cell as its format shows it, with the characters that only reserve their width (a
 * format's "_x" leaves the width of x blank).
 */
public class FormattedText
  extends TextBuffer
{
  public static class SpaceChar
  {
    public char m_cChar;
  }

  public int m_nSpaceChars;
  public SpaceChar[] m_spaceChars = new SpaceChar[0];

  /**
   * Empties the text and forgets its blank characters.
   */
  public void resetFormat()
  {
    clear();
    // The SpaceChar array keeps its slots; only the count says how many are in use.
    m_nSpaceChars = 0;
  }
}
