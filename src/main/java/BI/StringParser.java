package BI;

/**
 * Scans text: m_chars from m_nNext up to m_nLength is the part not yet read, and each clip method
 * reads an item from the front.
 */
public class StringParser
{
  public char[] m_chars;
  public int m_nNext;
  public int m_nLength;
  // The value of the last integer clipped.
  public int m_nInt;
  // The value of the last number clipped.
  public double m_nDouble;
  // The weight table of the group's locale, by which characters are compared.
  public WeightTable m_wt;
  
  /**
   * A scanner for group, which may be null.
   */
  public StringParser(Group group, TextBuffer text)
  {
    this(group);
    init(text);
  }
  
  public StringParser(Group group)
  {
    // An empty array, with m_nNext and m_nLength at 0, so every read before init finds the end.
    this.m_chars = new char[0];
    this.m_wt = LS.getWeightTable(group);
  }
  
  // Scans the same text as source, from the same place.
  public void copy(StringParser source)
  {
    // The character array is shared, not copied; m_wt, m_nInt and m_nDouble stay as they were.
    this.m_chars = source.m_chars;
    this.m_nNext = source.m_nNext;
    this.m_nLength = source.m_nLength;
  }
  
  /**
   * Whether a typed ch goes into a cell: any character but a control character.
   */
  public static boolean isCellChar(char ch)
  {
    return !Character.isISOControl(ch) && Character.isDefined(ch);
  }
  
  public int getNrCharsLeft()
  {
    return this.m_nLength - this.m_nNext;
  }
  
  public boolean atEnd()
  {
    return this.m_nNext >= this.m_nLength;
  }
  
  public void advance()
  {
    this.m_nNext += 1;
  }
  
  public void skip(int count)
  {
    // There is no bound check; atEnd uses >=, so a position past m_nLength still counts as the
    // end.
    this.m_nNext += count;
  }
  
  // The character offset places from the next one, or 0 outside the text.
  public char getCharFromOffset(int offset)
  {
    int i = this.m_nNext + offset;
    // A NUL character in the text reads the same as a position outside it.
    return (i >= 0) && (i < this.m_nLength) ? this.m_chars[i] : '\000';
  }
  
  public char getNextCharWithoutAdvance()
  {
    return getCharFromOffset(0);
  }
  
  // The parse weight of the character offset places from the next one, or 0 outside the text.
  public short getWeightFromOffset(int offset)
  {
    int i = this.m_nNext + offset;
    return (i >= 0) && (i < this.m_nLength) ? this.m_wt.getParseWeight(this.m_chars[i]) : 0;
  }
  
  public short getNextWeightWithoutAdvance()
  {
    return getWeightFromOffset(0);
  }
  
  /**
   * The weight of the next character, which is then read; at the end 0 and nothing is read.
   */
  public short getNextWeight()
  {
    short s = getWeightFromOffset(0);
    // A character of weight 0 is not read either, as it looks like the end.
    if (s != 0) {
      this.m_nNext += 1;
    }
    return s;
  }
  
  // Reads the next character if it has weight.
  public boolean clipChar(short weight)
  {
    // The bound is tested separately, as the weight 0 outside the text would otherwise match a
    // weight of 0.
    if ((this.m_nNext < this.m_nLength) && (getWeightFromOffset(0) == weight))
    {
      this.m_nNext += 1;
      return true;
    }
    return false;
  }
  
  /**
   * Reads token if the text goes on with it, compared by weight, so whatever the case.
   */
  public boolean clipToken(String token)
  {
    int i = token.length();
    // Too few characters left fails at once; an empty token always matches and reads nothing.
    if (this.m_nNext + i > this.m_nLength) {
      return false;
    }
    for (int j = 0; j < i; j++) {
      if (this.m_wt.getParseWeight(token.charAt(j)) != getWeightFromOffset(j)) {
        return false;
      }
    }
    this.m_nNext += i;
    return true;
  }
  
  /**
   * The index in m_chars of the first character from the next one on with weight,
   * or -1.
   */
  public int findChar(short weight)
  {
    for (int i = this.m_nNext; i < this.m_nLength; i++) {
      if (this.m_wt.getParseWeight(this.m_chars[i]) == weight) {
        return i;
      }
    }
    return -1;
  }
  
  // count characters of the text from index start of m_chars.
  public String getString(int start, int count)
  {
    // start indexes m_chars itself and is not counted from m_nNext.
    return new String(this.m_chars, start, count);
  }
  
  public boolean isWhiteSpaceAtOffset(int offset)
  {
    char c = getCharFromOffset(offset);
    return (c == ' ') || (c == '\t') || (c == '\r') || (c == '\n');
  }
  
  // Reads blanks, tabs and line breaks; true if there were any.
  public boolean clipWhiteSpace()
  {
    int i = this.m_nNext;
    while ((this.m_nNext < this.m_nLength) && (isWhiteSpaceAtOffset(0))) {
      this.m_nNext += 1;
    }
    return this.m_nNext != i;
  }
  
  /**
   * Reads an unsigned decimal number into m_nDouble: digits with the decimal separator
   * and an exponent such as E+5, as in "12", "1.5", ".5" or "2E-3". An exponent without digits
   * is not read. Returns false, reading nothing, without a digit.
   */
  public boolean clipDouble(Separator separator)
  {
    int i = this.m_nNext;
    StringBuilder digits = new StringBuilder();
    // Only ASCII digits count, whatever the locale.
    while ((i < this.m_nLength) && (this.m_chars[i] >= '0') && (this.m_chars[i] <= '9')) {
      digits.append(this.m_chars[(i++)]);
    }
    int j = digits.length();
    char[] arrayOfChar = separator.m_chars;
    // The separator is compared character by character, not by weight; with ',' the text "1,5"
    // reads 1.5.
    if ((i + arrayOfChar.length <= this.m_nLength) && (new String(this.m_chars, i, arrayOfChar.length).equals(new String(arrayOfChar))))
    {
      int k = i + arrayOfChar.length;
      while ((k < this.m_nLength) && (this.m_chars[k] >= '0') && (this.m_chars[k] <= '9')) {
        k++;
      }
      // a separator needs a digit before or after it
      if ((j > 0) || (k > i + arrayOfChar.length))
      {
        // '.' stands in for the locale's separator, since it is the one Double.parseDouble reads.
        digits.append('.');
        digits.append(this.m_chars, i + arrayOfChar.length, k - i - arrayOfChar.length);
        j += k - i - arrayOfChar.length;
        i = k;
      }
    }
    if (j == 0) {
      return false;
    }
    if ((i < this.m_nLength) && ((this.m_chars[i] == 'E') || (this.m_chars[i] == 'e')))
    {
      int k = i + 1;
      if ((k < this.m_nLength) && ((this.m_chars[k] == '+') || (this.m_chars[k] == '-'))) {
        k++;
      }
      int m = k;
      while ((k < this.m_nLength) && (this.m_chars[k] >= '0') && (this.m_chars[k] <= '9')) {
        k++;
      }
      // "2E" reads only the 2 and leaves the E unread.
      if (k > m)
      {
        digits.append(this.m_chars, i, k - i);
        i = k;
      }
    }
    // Too large an exponent gives Infinity, as "1E999" does.
    this.m_nDouble = Double.parseDouble(digits.toString());
    this.m_nNext = i;
    return true;
  }
  
  /**
   * Reads a double written as the 64 bits of its value in base-32 digits (0-9, A-V), the highest
   * first, at most 13 of them, into m_nDouble. Returns false, reading nothing, without a digit.
   */
  public boolean clipBase32EncodedDouble()
  {
    int i = this.m_nNext;
    long l = 0L;
    int j;
    // Character.digit also takes lower-case a to v. 13 digits carry 65 bits, so the top bit of the
    // first digit falls out of the long.
    while ((i < this.m_nLength) && (i - this.m_nNext < 13) && ((j = Character.digit(this.m_chars[i], 32)) >= 0))
    {
      l = l << 5 | j;
      i++;
    }
    if (i == this.m_nNext) {
      return false;
    }
    // "1" gives 4.9E-324, the least positive double.
    this.m_nDouble = Double.longBitsToDouble(l);
    this.m_nNext = i;
    return true;
  }
  
  /**
   * Scans chars from start up to end, in place.
   */
  public void init(char[] chars, int start, int end)
  {
    this.m_chars = chars;
    // end is an index in chars, not a count from start.
    this.m_nNext = start;
    this.m_nLength = end;
  }
  
  // Scans text from its start; the buffer is read in place, not copied.
  public void init(TextBuffer text)
  {
    // A later growth of text replaces its array, which this parser does not see.
    this.m_chars = text.m_chars;
    this.m_nNext = 0;
    this.m_nLength = text.m_nLength;
  }
  
  /**
   * Reads an optionally signed decimal integer into m_nInt. Without a digit, or when the value
   * does not fit an int, nothing is read, m_nInt keeps its value and false is returned. Text after
   * the digits stays unread.
   */
  public boolean clipInt()
  {
    int i = this.m_nNext;
    boolean bool = false;
    if ((i < this.m_nLength) && ((this.m_chars[i] == '-') || (this.m_chars[i] == '+')))
    {
      bool = this.m_chars[i] == '-';
      i++;
    }
    int j = i;
    long l = 0L;
    while ((i < this.m_nLength) && (this.m_chars[i] >= '0') && (this.m_chars[i] <= '9'))
    {
      l = l * 10L + (this.m_chars[i] - '0');
      // One past Integer.MAX_VALUE is still allowed for the negative limit.
      if (l > 2147483648L) {
        return false;
      }
      i++;
    }
    // A sign alone is not a number, and nothing is read.
    if (i == j) {
      return false;
    }
    if (bool) {
      l = -l;
    }
    // 2147483648 without '-' passes the digit loop and is refused here.
    if (l > Integer.MAX_VALUE) {
      return false;
    }
    this.m_nInt = ((int)l);
    this.m_nNext = i;
    return true;
  }
}
