package BI;

/**
 * Growable text buffer: m_chars holds the text in its first m_nLength characters.
 */
public class TextBuffer
{
  /**
   * Characters past m_nLength are leftovers and mean nothing.
   */
  public char[] m_chars = new char[16];
  public int m_nLength;
  
  public TextBuffer() {}
  
  public TextBuffer(String text)
  {
    append(text);
  }
  
  public TextBuffer(TextBuffer text)
  {
    append(text);
  }
  
  public TextBuffer(char ch)
  {
    append(ch);
  }
  
  /**
   * An empty text with room for capacity characters.
   */
  public TextBuffer(int capacity)
  {
    // A capacity of 0 or less still gives a one-character array.
    this.m_chars = new char[Math.max(capacity, 1)];
  }
  
  // Makes room for count more characters.
  private void grow(int count)
  {
    int i = this.m_nLength + count;
    if (i > this.m_chars.length)
    {
      // Doubling keeps appends cheap, and a larger need is met exactly: 16 full chars plus 1 gives
      // 32, plus 40 gives 56.
      char[] arrayOfChar = new char[Math.max(i, 2 * this.m_chars.length)];
      System.arraycopy(this.m_chars, 0, arrayOfChar, 0, this.m_nLength);
      this.m_chars = arrayOfChar;
    }
  }
  
  // Opens a gap of count characters at index.
  private void open(int index, int count)
  {
    if ((index < 0) || (index > this.m_nLength)) {
      // index may equal m_nLength, which opens the gap at the end.
      throw new StringIndexOutOfBoundsException(index);
    }
    grow(count);
    // System.arraycopy copies overlapping ranges as if through a temporary array, so the right
    // shift keeps the text.
    System.arraycopy(this.m_chars, index, this.m_chars, index + count, this.m_nLength - index);
    this.m_nLength += count;
  }
  
  public void clear()
  {
    // Capacity stays, and the old characters are not erased.
    this.m_nLength = 0;
  }
  
  public void init(String text)
  {
    this.m_nLength = 0;
    append(text);
  }
  
  public int length()
  {
    return this.m_nLength;
  }
  
  public char charAt(int index)
  {
    if ((index < 0) || (index >= this.m_nLength)) {
      throw new StringIndexOutOfBoundsException(index);
    }
    return this.m_chars[index];
  }
  
  public char getChar(int index)
  {
    return charAt(index);
  }
  
  public void append(char ch)
  {
    grow(1);
    this.m_chars[(this.m_nLength++)] = ch;
  }
  
  public void append(char[] chars, int offset, int count)
  {
    grow(count);
    System.arraycopy(chars, offset, this.m_chars, this.m_nLength, count);
    this.m_nLength += count;
  }
  
  /**
   * value in hexadecimal, upper case, with at least the given number of digits.
   */
  public void appendHex(int value, int digits)
  {
    // Negative values show all eight two's-complement digits, so -1 gives FFFFFFFF. digits only
    // pads: 10 with 4 gives 000A, and 255 with 1 gives FF.
    String str = Integer.toHexString(value).toUpperCase();
    for (int i = str.length(); i < digits; i++) {
      append('0');
    }
    append(str);
  }
  
  public void append(String text)
  {
    int i = text.length();
    grow(i);
    text.getChars(0, i, this.m_chars, this.m_nLength);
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
  
  // Appends the decimal digits of value, with a leading '-' when negative.
  public void append(long value)
  {
    append(Long.toString(value));
  }
  
  public void insert(char ch, int index)
  {
    open(index, 1);
    this.m_chars[index] = ch;
  }
  
  /**
   * This text becomes a copy of source.
   */
  public void copy(TextBuffer source)
  {
    // Copying from itself would clear the text before reading it.
    if (source != this)
    {
      clear();
      append(source);
    }
  }
  
  public void insert(String text, int index)
  {
    int i = text.length();
    open(index, i);
    text.getChars(0, i, this.m_chars, index);
  }
  
  // Appends count copies of ch.
  public void repeatChar(char ch, int count)
  {
    repeatChar(ch, this.m_nLength, count);
  }
  
  // Inserts count copies of ch at index.
  public void repeatChar(char ch, int index, int count)
  {
    open(index, count);
    java.util.Arrays.fill(this.m_chars, index, index + count, ch);
  }
  
  /**
   * Moves count characters starting at from out of source and inserts them here at
   * index; source closes the gap.
   */
  public void cut(TextBuffer source, int from, int index, int count)
  {
    // The gap is opened first, which checks index and may grow this array.
    open(index, count);
    System.arraycopy(source.m_chars, from, this.m_chars, index, count);
    System.arraycopy(source.m_chars, from + count, source.m_chars, from, source.m_nLength - from - count);
    // source keeps its capacity; only its length drops.
    source.m_nLength -= count;
  }
  
  public String substring(int start, int end)
  {
    if ((start < 0) || (end > this.m_nLength) || (start > end)) {
      throw new StringIndexOutOfBoundsException();
    }
    return new String(this.m_chars, start, end - start);
  }
  
  // Compares the text with the string text character by character.
  public boolean equals(String text)
  {
    // This overloads Object.equals rather than overriding it, so only an argument of static type
    // String reaches it.
    if (text.length() != this.m_nLength) {
      return false;
    }
    for (int i = 0; i < this.m_nLength; i++) {
      if (this.m_chars[i] != text.charAt(i)) {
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
   * Replaces count characters from start with text; a range past the end is cut to
   * the end, so a start past the end appends.
   */
  public void replace(int start, int count, TextBuffer text)
  {
    if (start > this.m_nLength) {
      start = this.m_nLength;
    }
    if (count > this.m_nLength - start) {
      count = this.m_nLength - start;
    }
    // Taking the text as a String first lets text be this buffer itself, since the old text is
    // read before the cut.
    String str = text.toString();
    System.arraycopy(this.m_chars, start + count, this.m_chars, start, this.m_nLength - start - count);
    this.m_nLength -= count;
    insert(str, start);
  }
  
  // Keeps count characters from start, or those up to the end.
  public void mid(int start, int count)
  {
    if (start > this.m_nLength) {
      start = this.m_nLength;
    }
    if (count > this.m_nLength - start) {
      count = this.m_nLength - start;
    }
    System.arraycopy(this.m_chars, start, this.m_chars, 0, count);
    this.m_nLength = count;
  }
  
  // Keeps the first count characters.
  public void left(int count)
  {
    mid(0, count);
  }
  
  // Keeps the last count characters.
  public void right(int count)
  {
    // A count of at least the length keeps everything; "abcdef" with 2 keeps "ef".
    mid(count < this.m_nLength ? this.m_nLength - count : 0, count);
  }
  
  /**
   * The index of the first ch at or after start, -1 without one.
   */
  public int findChar(int start, char ch)
  {
    for (int i = start; i < this.m_nLength; i++) {
      if (this.m_chars[i] == ch) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * The index of the first line break ('\r' or '\n') at or after start, -1 without one.
   */
  public int findCRLF(int start)
  {
    for (int i = start; i < this.m_nLength; i++) {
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
        // "\r\n" is one break, so "a\r\nb" gives "a b"; "\n\r" is two breaks and gives two spaces.
        if ((c == '\r') && (j + 1 < this.m_nLength) && (this.m_chars[(j + 1)] == '\n')) {
          j++;
        }
        c = ' ';
      }
      this.m_chars[(i++)] = c;
    }
    this.m_nLength = i;
  }
  
  public int find(int start, TextBuffer pattern)
  {
    // An empty pattern matches at start while start is at most the length.
    for (int i = start; i + pattern.m_nLength <= this.m_nLength; i++)
    {
      int j = 0;
      while ((j < pattern.m_nLength) && (this.m_chars[(i + j)] == pattern.m_chars[j])) {
        j++;
      }
      if (j == pattern.m_nLength) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * The index of the first match at or after start of pattern from patternStart.
   * Characters compare by their weight in table, whatever the case; '?' matches any character,
   * '*' any run of them and '~' takes the next one as it is. -1 without a match.
   */
  public int findWildcard(LS table, int start, TextBuffer pattern, int patternStart, boolean paramBoolean1, boolean paramBoolean2, int[] paramArrayOfInt)
  {
    // i reaches m_nLength, so a pattern that can match nothing, such as "*", is found even when
    // start is the length.
    for (int i = start; i <= this.m_nLength; i++)
    {
      // Only a match from patternStart is tried, and with whole false the match may end before the
      // text does.
      if (matchWildcard(table, i, pattern, patternStart, false) >= 0) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Whether the whole text matches pattern, read as findWildcard reads it.
   */
  public boolean matchesWildcard(LS table, TextBuffer pattern)
  {
    return matchWildcard(table, 0, pattern, 0, true) >= 0;
  }
  
  // The end of the match of the pattern from patternIndex at index, or -1; with whole the
  // match must run to the end of the text.
  private int matchWildcard(LS table, int index, TextBuffer pattern, int patternIndex, boolean whole)
  {
    while (patternIndex < pattern.m_nLength)
    {
      char c = pattern.m_chars[patternIndex];
      if (c == '*')
      {
        // the shortest run that lets the rest match
        for (int i = index; i <= this.m_nLength; i++)
        {
          // With whole false the shortest run wins, so "a*" on "abc" ends at 1.
          int j = matchWildcard(table, i, pattern, patternIndex + 1, whole);
          if (j >= 0) {
            return j;
          }
        }
        return -1;
      }
      // A '~' that ends the pattern is matched as a plain '~'.
      if ((c == '~') && (patternIndex + 1 < pattern.m_nLength)) {
        // The escaped character, even '*' or '?', is then compared by weight like any other.
        c = pattern.m_chars[(++patternIndex)];
      } else if (c == '?')
      {
        if (index >= this.m_nLength) {
          return -1;
        }
        index++;
        patternIndex++;
        continue;
      }
      if (index >= this.m_nLength) {
        return -1;
      }
      char c2 = this.m_chars[index];
      if (table.getParseWeight(c) != table.getParseWeight(c2)) {
        return -1;
      }
      index++;
      patternIndex++;
    }
    return whole && index != this.m_nLength ? -1 : index;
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
      // Only the sign gives the order; the size is a weight difference.
      int k = table.getParseWeight(this.m_chars[j]) - table.getParseWeight(text.m_chars[j]);
      if (k != 0) {
        return k;
      }
    }
    // A prefix comes first, so "ab" against "abc" gives -1.
    return this.m_nLength - text.m_nLength;
  }
  
  public String toString()
  {
    return new String(this.m_chars, 0, this.m_nLength);
  }
}
