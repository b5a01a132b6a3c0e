package BI;

/**
 * A separator text, such as the decimal or list separator of a locale.
 */
public class Separator
{
  public final char[] m_chars;
  // the parse weight of the first character, as a scanner of the locale reads it
  public final short m_nWeight;
  
  /**
   * A one-character separator for locale of group.
   */
  public Separator(Group group, int locale, char ch)
  {
    // m_chars holds just ch, so m_nWeight is the weight of the whole separator.
    this.m_chars = new char[] { ch };
    this.m_nWeight = LS.getWeightTable(group, locale).getParseWeight(ch);
  }
}
