package O;

/**
 * Font: face name, height in twips, styles, character set, colour and family (0 any,
 * 1 roman, 2 swiss, 3 modern, 4 script, 5 decorative), which picks a face when the named one
 * is missing. A new font is Arial 10 pt in black.
 */
public class TextFont
{
  public String m_name = "Arial";
  /**
   * In twips: 200 is 10 pt.
   */
  public int m_nHeight = 200;
  public boolean m_bBold;
  public boolean m_bItalic;
  public boolean m_bUnderline;
  public boolean m_bStrikeout;
  public boolean m_bShadow;
  boolean m_bOutline;
  public int m_iCharSet;
  int m_iFamily;
  /**
   * Palette index 0 with its default RGB value.
   */
  private IndexedColor m_color = new IndexedColor(0);
  private boolean m_bUsed;

  /**
   * These give a default font: Arial, 200 twips, black, no styles.
   */
  public TextFont(BI.Group group)
  {
  }

  public TextFont(M.ViewAdapter context)
  {
  }

  public TextFont(TextFont font)
  {
    copy(font);
  }

  public void copy(TextFont font)
  {
    m_name = font.m_name;
    m_nHeight = font.m_nHeight;
    m_bBold = font.m_bBold;
    m_bItalic = font.m_bItalic;
    m_bUnderline = font.m_bUnderline;
    m_bStrikeout = font.m_bStrikeout;
    m_bShadow = font.m_bShadow;
    m_bOutline = font.m_bOutline;
    m_iCharSet = font.m_iCharSet;
    m_iFamily = font.m_iFamily;
    // The colour is shared. IndexedColor has only final fields, so sharing is harmless. The used
    // mark is not copied, so a copy starts unused.
    m_color = font.m_color;
  }

  /**
   * height is in twips; the other attributes are left as they were.
   */
  public void setFont(int height, String name, boolean bold, boolean italic)
  {
    m_nHeight = height;
    m_name = name;
    m_bBold = bold;
    m_bItalic = italic;
  }

  public void setFont(int height, boolean bold, boolean italic, boolean underline, boolean strikeout,
    boolean outline, boolean shadow, int family, String name, int charSet)
  {
    setFont(height, name, bold, italic);
    m_bUnderline = underline;
    m_bStrikeout = strikeout;
    m_bOutline = outline;
    m_bShadow = shadow;
    m_iFamily = family;
    m_iCharSet = charSet;
  }

  public void setItalic(boolean italic)
  {
    m_bItalic = italic;
  }

  public IndexedColor getColor()
  {
    return m_color;
  }

  public void setColor(IndexedColor color)
  {
    m_color = color;
  }

  // Marks the font as used by the book's content, so that it is kept when the book is saved.
  public void setUsed()
  {
    m_bUsed = true;
  }

  public boolean equals(Object o)
  {
    // null is never equal.
    if (!(o instanceof TextFont))
      return false;
    TextFont f = (TextFont) o;
    // Names compare ignoring case; the used mark takes no part in equality.
    return m_nHeight == f.m_nHeight && m_bBold == f.m_bBold && m_bItalic == f.m_bItalic
      && m_bUnderline == f.m_bUnderline && m_bStrikeout == f.m_bStrikeout && m_bShadow == f.m_bShadow
      && m_bOutline == f.m_bOutline && m_iCharSet == f.m_iCharSet && m_iFamily == f.m_iFamily
      && (m_name == null ? f.m_name == null : m_name.equalsIgnoreCase(f.m_name))
      && m_color.equals(f.m_color);
  }

  public int hashCode()
  {
    // Lowercases the name to agree with the case-blind name compare in equals. Only name and
    // height feed the hash.
    return (m_name == null ? 0 : m_name.toLowerCase().hashCode()) * 31 + m_nHeight;
  }
}
