package BI;

/**
 * Growable text buffer: m_chars holds the text in its first m_nLength characters.
 */
public class TextBuffer
{
  public char[] m_chars = new char[16];
  public int m_nLength;
  
  public TextBuffer() {}
  
  public TextBuffer(String paramString)
  {
    append(paramString);
  }
  
  public TextBuffer(TextBuffer text)
  {
    append(text);
  }
  
  public TextBuffer(char paramChar)
  {
    append(paramChar);
  }
  
  /**
   * An empty text with room for paramInt characters.
   */
  public TextBuffer(int paramInt)
  {
    this.m_chars = new char[Math.max(paramInt, 1)];
  }
  
  // Makes room for paramInt more characters.
  private void grow(int paramInt)
  {
    int i = this.m_nLength + paramInt;
    if (i > this.m_chars.length)
    {
      char[] arrayOfChar = new char[Math.max(i, 2 * this.m_chars.length)];
      System.arraycopy(this.m_chars, 0, arrayOfChar, 0, this.m_nLength);
      this.m_chars = arrayOfChar;
    }
  }
  
  // Opens a gap of paramInt2 characters at paramInt1.
  private void open(int paramInt1, int paramInt2)
  {
    if ((paramInt1 < 0) || (paramInt1 > this.m_nLength)) {
      throw new StringIndexOutOfBoundsException(paramInt1);
    }
    grow(paramInt2);
    System.arraycopy(this.m_chars, paramInt1, this.m_chars, paramInt1 + paramInt2, this.m_nLength - paramInt1);
    this.m_nLength += paramInt2;
  }
  
  public void clear()
  {
    this.m_nLength = 0;
  }
  
  public void init(String paramString)
  {
    this.m_nLength = 0;
    append(paramString);
  }
  
  public int length()
  {
    return this.m_nLength;
  }
  
  public char charAt(int paramInt)
  {
    if ((paramInt < 0) || (paramInt >= this.m_nLength)) {
      throw new StringIndexOutOfBoundsException(paramInt);
    }
    return this.m_chars[paramInt];
  }
  
  public char getChar(int paramInt)
  {
    return charAt(paramInt);
  }
  
  public void append(char paramChar)
  {
    grow(1);
    this.m_chars[(this.m_nLength++)] = paramChar;
  }
  
  public void append(char[] paramArrayOfChar, int paramInt1, int paramInt2)
  {
    grow(paramInt2);
    System.arraycopy(paramArrayOfChar, paramInt1, this.m_chars, this.m_nLength, paramInt2);
    this.m_nLength += paramInt2;
  }
  
  /**
   * paramInt1 in hexadecimal, upper case, at least paramInt2 digits.
   */
  public void appendHex(int paramInt1, int paramInt2)
  {
    String str = Integer.toHexString(paramInt1).toUpperCase();
    for (int i = str.length(); i < paramInt2; i++) {
      append('0');
    }
    append(str);
  }
  
  public void append(String paramString)
  {
    int i = paramString.length();
    grow(i);
    paramString.getChars(0, i, this.m_chars, this.m_nLength);
    this.m_nLength += i;
  }
  
  public void append(TextBuffer text)
  {
    append(text.m_chars, 0, text.m_nLength);
  }
  
  public void append(Separator separator)
  {
    append(separator.m_chars, 0, separator.m_chars.length);
  }
  
  // Appends the decimal digits of paramLong, with a leading '-' when negative.
  public void append(long paramLong)
  {
    append(Long.toString(paramLong));
  }
  
  public void insert(char paramChar, int paramInt)
  {
    open(paramInt, 1);
    this.m_chars[paramInt] = paramChar;
  }
  
  /**
   * This text becomes a copy of source.
   */
  public void copy(TextBuffer source)
  {
    if (source != this)
    {
      clear();
      append(source);
    }
  }
  
  public void insert(String paramString, int paramInt)
  {
    int i = paramString.length();
    open(paramInt, i);
    paramString.getChars(0, i, this.m_chars, paramInt);
  }
  
  // Appends paramInt copies of paramChar.
  public void repeatChar(char paramChar, int paramInt)
  {
    repeatChar(paramChar, this.m_nLength, paramInt);
  }
  
  // Inserts paramInt2 copies of paramChar at paramInt1.
  public void repeatChar(char paramChar, int paramInt1, int paramInt2)
  {
    open(paramInt1, paramInt2);
    java.util.Arrays.fill(this.m_chars, paramInt1, paramInt1 + paramInt2, paramChar);
  }
  
  /**
   * Moves paramInt3 characters starting at paramInt1 out of text and inserts them here at
   * paramInt2; text closes the gap.
   */
  public void cut(TextBuffer text, int paramInt1, int paramInt2, int paramInt3)
  {
    open(paramInt2, paramInt3);
    System.arraycopy(text.m_chars, paramInt1, this.m_chars, paramInt2, paramInt3);
    System.arraycopy(text.m_chars, paramInt1 + paramInt3, text.m_chars, paramInt1, text.m_nLength - paramInt1 - paramInt3);
    text.m_nLength -= paramInt3;
  }
  
  public String substring(int paramInt1, int paramInt2)
  {
    if ((paramInt1 < 0) || (paramInt2 > this.m_nLength) || (paramInt1 > paramInt2)) {
      throw new StringIndexOutOfBoundsException();
    }
    return new String(this.m_chars, paramInt1, paramInt2 - paramInt1);
  }
  
  // Compares the text with paramString character by character.
  public boolean equals(String paramString)
  {
    if (paramString.length() != this.m_nLength) {
      return false;
    }
    for (int i = 0; i < this.m_nLength; i++) {
      if (this.m_chars[i] != paramString.charAt(i)) {
        return false;
      }
    }
    return true;
  }
  
  public int getLength()
  {
    return this.m_nLength;
  }
  
  // Compares the texts character by character, whatever their case.
  public boolean equalsIgnoreCase(TextBuffer other)
  {
    if (other.m_nLength != this.m_nLength) {
      return false;
    }
    for (int i = 0; i < this.m_nLength; i++) {
      if (Character.toUpperCase(this.m_chars[i]) != Character.toUpperCase(other.m_chars[i])) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Replaces paramInt2 characters from paramInt1 with text; a range past the end is cut to
   * the end, so a start past the end appends.
   */
  public void replace(int paramInt1, int paramInt2, TextBuffer text)
  {
    if (paramInt1 > this.m_nLength) {
      paramInt1 = this.m_nLength;
    }
    if (paramInt2 > this.m_nLength - paramInt1) {
      paramInt2 = this.m_nLength - paramInt1;
    }
    String str = text.toString();
    System.arraycopy(this.m_chars, paramInt1 + paramInt2, this.m_chars, paramInt1, this.m_nLength - paramInt1 - paramInt2);
    this.m_nLength -= paramInt2;
    insert(str, paramInt1);
  }
  
  // Keeps paramInt2 characters from paramInt1, or those up to the end.
  public void mid(int paramInt1, int paramInt2)
  {
    if (paramInt1 > this.m_nLength) {
      paramInt1 = this.m_nLength;
    }
    if (paramInt2 > this.m_nLength - paramInt1) {
      paramInt2 = this.m_nLength - paramInt1;
    }
    System.arraycopy(this.m_chars, paramInt1, this.m_chars, 0, paramInt2);
    this.m_nLength = paramInt2;
  }
  
  // Keeps the first paramInt characters.
  public void left(int paramInt)
  {
    mid(0, paramInt);
  }
  
  // Keeps the last paramInt characters.
  public void right(int paramInt)
  {
    mid(paramInt < this.m_nLength ? this.m_nLength - paramInt : 0, paramInt);
  }
  
  // The index of the first paramT_2 at or after paramInt, or -1.
  /**
   * The index of the first paramChar at or after paramInt, -1 without one.
   */
  public int findChar(int paramInt, char paramChar)
  {
    for (int i = paramInt; i < this.m_nLength; i++) {
      if (this.m_chars[i] == paramChar) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * The index of the first line break ('\r' or '\n') at or after paramInt, -1 without one.
   */
  public int findCRLF(int paramInt)
  {
    for (int i = paramInt; i < this.m_nLength; i++) {
      if ((this.m_chars[i] == '\r') || (this.m_chars[i] == '\n')) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Takes the line breaks out; a break of "\r\n" or of one character becomes one space.
   */
  public void removeCRLFs()
  {
    int i = 0;
    for (int j = 0; j < this.m_nLength; j++)
    {
      char c = this.m_chars[j];
      if ((c == '\r') || (c == '\n'))
      {
        if ((c == '\r') && (j + 1 < this.m_nLength) && (this.m_chars[(j + 1)] == '\n')) {
          j++;
        }
        c = ' ';
      }
      this.m_chars[(i++)] = c;
    }
    this.m_nLength = i;
  }
  
  public int find(int paramInt, TextBuffer text)
  {
    for (int i = paramInt; i + text.m_nLength <= this.m_nLength; i++)
    {
      int j = 0;
      while ((j < text.m_nLength) && (this.m_chars[(i + j)] == text.m_chars[j])) {
        j++;
      }
      if (j == text.m_nLength) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * The index of the first match at or after paramInt1 of the pattern text from paramInt2.
   * Characters compare by their weight in table, whatever the case; '?' matches any character,
   * '*' any run of them and '~' takes the next one as it is. -1 without a match.
   */
  public int findWildcard(LS table, int paramInt1, TextBuffer text, int paramInt2, boolean paramBoolean1, boolean paramBoolean2, int[] paramArrayOfInt)
  {
    for (int i = paramInt1; i <= this.m_nLength; i++)
    {
      if (matchWildcard(table, i, text, paramInt2, false) >= 0) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Whether the whole text matches the pattern text, read as findWildcard reads it.
   */
  public boolean matchesWildcard(LS table, TextBuffer text)
  {
    return matchWildcard(table, 0, text, 0, true) >= 0;
  }
  
  // The end of the match of the pattern from paramInt2 at paramInt1, or -1; with paramBoolean the
  // match must run to the end of the text.
  private int matchWildcard(LS table, int paramInt1, TextBuffer text, int paramInt2, boolean paramBoolean)
  {
    while (paramInt2 < text.m_nLength)
    {
      char c = text.m_chars[paramInt2];
      if (c == '*')
      {
        // the shortest run that lets the rest match
        for (int i = paramInt1; i <= this.m_nLength; i++)
        {
          int j = matchWildcard(table, i, text, paramInt2 + 1, paramBoolean);
          if (j >= 0) {
            return j;
          }
        }
        return -1;
      }
      if ((c == '~') && (paramInt2 + 1 < text.m_nLength)) {
        c = text.m_chars[(++paramInt2)];
      } else if (c == '?')
      {
        if (paramInt1 >= this.m_nLength) {
          return -1;
        }
        paramInt1++;
        paramInt2++;
        continue;
      }
      if (paramInt1 >= this.m_nLength) {
        return -1;
      }
      char c2 = this.m_chars[paramInt1];
      if (table.getParseWeight(c) != table.getParseWeight(c2)) {
        return -1;
      }
      paramInt1++;
      paramInt2++;
    }
    return paramBoolean && paramInt1 != this.m_nLength ? -1 : paramInt1;
  }
  
  /**
   * Compares the texts by their weights in group's weight table, whatever the case; a text that
   * is the start of the other comes first.
   */
  public int compare(Group group, TextBuffer text)
  {
    LS table = LS.getWeightTable(group);
    int i = Math.min(this.m_nLength, text.m_nLength);
    for (int j = 0; j < i; j++)
    {
      int k = table.getParseWeight(this.m_chars[j]) - table.getParseWeight(text.m_chars[j]);
      if (k != 0) {
        return k;
      }
    }
    return this.m_nLength - text.m_nLength;
  }
  
  public String toString()
  {
    return new String(this.m_chars, 0, this.m_nLength);
  }
}
