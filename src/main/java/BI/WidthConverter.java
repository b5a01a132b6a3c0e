package BI;

/**
 * Reads a text character by character, converting its width: mode 1 turns full-width (double
 * byte) letters, digits, signs and katakana into half-width ones, mode 2 the other way round.
 */
public class WidthConverter
{
  // full-width forms of the half-width katakana U+FF61..U+FF9F
  private static final String FULL_KANA = "\u3002\u300C\u300D\u3001\u30FB\u30F2\u30A1\u30A3\u30A5\u30A7\u30A9\u30E3\u30E5\u30E7\u30C3\u30FC\u30A2\u30A4\u30A6\u30A8\u30AA\u30AB\u30AD\u30AF\u30B1\u30B3\u30B5\u30B7\u30B9\u30BB\u30BD\u30BF\u30C1\u30C4\u30C6\u30C8\u30CA\u30CB\u30CC\u30CD\u30CE\u30CF\u30D2\u30D5\u30D8\u30DB\u30DE\u30DF\u30E0\u30E1\u30E2\u30E4\u30E6\u30E8\u30E9\u30EA\u30EB\u30EC\u30ED\u30EF\u30F3\u309B\u309C";
  private static final char VOICED = '\uFF9E';
  private static final char SEMI_VOICED = '\uFF9F';
  
  private TextBuffer m_text;
  private short m_eMode;
  private int m_nPos;
  // the second half of a character that converts to two
  private char m_cPending;
  
  public WidthConverter(TextBuffer text, short mode)
  {
    this.m_text = text;
    this.m_eMode = mode;
  }
  
  /**
   * Returns the next converted character, or 0 at the end of the text.
   */
  public char getNextChar()
  {
    // A pending second half comes out before anything else, even past the end of the text.
    if (this.m_cPending != 0)
    {
      char c = this.m_cPending;
      this.m_cPending = '\000';
      return c;
    }
    if ((this.m_text == null) || (this.m_nPos >= this.m_text.m_nLength)) {
      return '\000';
    }
    char c = this.m_text.m_chars[(this.m_nPos++)];
    return this.m_eMode == 1 ? toHalfWidth(c) : toFullWidth(c);
  }
  
  private char toHalfWidth(char ch)
  {
    if ((ch >= '\uFF01') && (ch <= '\uFF5E')) {
      // Full-width ASCII sits U+FEE0 above ASCII, so U+FF21 becomes 'A' (U+0041).
      return (char)(ch - '\uFEE0');
    }
    if (ch == '\u3000') {
      return ' ';
    }
    // Plain kana are matched first. Only characters not in FULL_KANA reach the voicing tests.
    int i = FULL_KANA.indexOf(ch);
    if (i >= 0) {
      return (char)('\uFF61' + i);
    }
    // A voiced or semi-voiced katakana becomes its plain form followed by the sound mark.
    if (ch == '\u30F4')
    {
      this.m_cPending = VOICED;
      return '\uFF73';
    }
    // A voiced kana is one code point above its plain form, so GA U+30AC is KA U+30AB plus one. A
    // semi-voiced kana is two above.
    if (isVoiceable((char)(ch - '\001')))
    {
      this.m_cPending = VOICED;
      return (char)('\uFF61' + FULL_KANA.indexOf((char)(ch - '\001')));
    }
    if (isSemiVoiceable((char)(ch - '\002')))
    {
      this.m_cPending = SEMI_VOICED;
      return (char)('\uFF61' + FULL_KANA.indexOf((char)(ch - '\002')));
    }
    return ch;
  }
  
  private char toFullWidth(char ch)
  {
    if ((ch >= '!') && (ch <= '~')) {
      return (char)(ch + '\uFEE0');
    }
    if (ch == ' ') {
      return '\u3000';
    }
    if ((ch >= '\uFF61') && (ch <= '\uFF9F'))
    {
      // FULL_KANA has one character for each of U+FF61..U+FF9F, so this index is always in range.
      char c1 = FULL_KANA.charAt(ch - '\uFF61');
      // A following sound mark is merged into the kana it belongs to.
      char c2 = this.m_nPos < this.m_text.m_nLength ? this.m_text.m_chars[this.m_nPos] : '\000';
      if (c2 == VOICED)
      {
        // U takes the voiced mark as VU U+30F4, which is not U plus one, so it is handled on its
        // own.
        if (c1 == '\u30A6')
        {
          this.m_nPos += 1;
          return '\u30F4';
        }
        if (isVoiceable(c1))
        {
          this.m_nPos += 1;
          return (char)(c1 + '\001');
        }
      }
      else if ((c2 == SEMI_VOICED) && (isSemiVoiceable(c1)))
      {
        this.m_nPos += 1;
        return (char)(c1 + '\002');
      }
      return c1;
    }
    return ch;
  }
  
  // KA to TO and HA to HO take the voiced mark, but not the small TSU
  private static boolean isVoiceable(char ch)
  {
    return ((ch >= '\u30AB') && (ch <= '\u30C8') && (ch != '\u30C3') && (FULL_KANA.indexOf(ch) >= 0)) || (isSemiVoiceable(ch));
  }
  
  // HA, HI, FU, HE and HO take the semi-voiced mark
  private static boolean isSemiVoiceable(char ch)
  {
    // This picks U+30CF, 30D2, 30D5, 30D8 and 30DB. Each of these plain kana is followed by its
    // voiced and semi-voiced forms.
    return (ch >= '\u30CF') && (ch <= '\u30DB') && ((ch - '\u30CF') % 3 == 0);
  }
  
  public void clear()
  {
    this.m_text = null;
    this.m_nPos = 0;
    this.m_cPending = '\000';
  }
}
