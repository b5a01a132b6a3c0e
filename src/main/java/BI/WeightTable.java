package BI;

/**
 * A per-locale weight table for comparing text. Characters that the table lists weigh by their
 * code point unless a weight string gives their weight; characters it does not list weigh after
 * all of those, and suffix characters after everything else.
 */
public abstract class WeightTable
  extends LocaleObject
{
  private int[] weights;
  
  protected WeightTable()
  {
    super(getObjType());
  }
  
  /**
   * The type under which a Group keeps weight tables.
   */
  public static int getObjType()
  {
    return 1;
  }
  
  /**
   * Fills the table through addRange and addSuffix.
   */
  protected abstract void addRanges();
  
  protected void init(int paramInt)
  {
    this.lcid1 = paramInt;
    this.lcid2 = paramInt;
    this.weights = new int[65536];
    for (int i = 0; i < 65536; i++)
      this.weights[i] = 65536 + i;
    addRanges();
  }
  
  /**
   * Lists the characters from paramChar1 to paramChar2; the n-th char of paramString, where there
   * is one, is the weight of the n-th character.
   */
  protected final void addRange(char paramChar1, char paramChar2, String paramString)
  {
    for (int i = paramChar1; i <= paramChar2; i++)
      this.weights[i] = i - paramChar1 < paramString.length() ? paramString.charAt(i - paramChar1) : i;
  }
  
  /**
   * Lists the characters of paramString.
   */
  protected final void addRange(String paramString)
  {
    for (int i = 0; i < paramString.length(); i++)
      this.weights[paramString.charAt(i)] = paramString.charAt(i);
  }
  
  /**
   * Puts the characters of paramString after all others.
   */
  protected final void addSuffix(String paramString)
  {
    for (int i = 0; i < paramString.length(); i++)
      this.weights[paramString.charAt(i)] = 131072 + paramString.charAt(i);
  }
  
  /**
   * The weight by which a parser compares paramChar: letters weigh as their capitals, so names
   * match whatever their case, and other characters weigh as themselves.
   */
  public final short getParseWeight(char paramChar)
  {
    return (short)Character.toUpperCase(paramChar);
  }
  
  public final boolean isLetter(short paramShort)
  {
    return Character.isLetter((char)paramShort);
  }
  
  public final boolean isDigit(short paramShort)
  {
    return Character.isDigit((char)paramShort);
  }
  
  public final boolean isLetterOrDigit(short paramShort)
  {
    return Character.isLetterOrDigit((char)paramShort);
  }
  
  // a mark that joins the character before it
  public final boolean isCombiningChar(short paramShort)
  {
    int i = Character.getType((char)paramShort);
    return (i == Character.NON_SPACING_MARK) || (i == Character.COMBINING_SPACING_MARK) || (i == Character.ENCLOSING_MARK);
  }
  
  /**
   * A book or sheet name holding paramShort must be quoted in a reference. Letters, digits,
   * combining marks and '_', '.' and backslash need no quotes, nor the '[', ']' and ':' of a
   * [book]sheet1:sheet2 prefix.
   */
  public final boolean needsQuotes(short paramShort)
  {
    return (!isLetterOrDigit(paramShort)) && (!isCombiningChar(paramShort)) && ("_.\\[]:".indexOf((char)paramShort) < 0);
  }
  
  /**
   * Compares two texts weight by weight; a text that is the start of the other comes first.
   */
  public int compare(String paramString1, String paramString2)
  {
    int i = Math.min(paramString1.length(), paramString2.length());
    for (int j = 0; j < i; j++)
    {
      int k = this.weights[paramString1.charAt(j)] - this.weights[paramString2.charAt(j)];
      if (k != 0)
        return k;
    }
    return paramString1.length() - paramString2.length();
  }
}
