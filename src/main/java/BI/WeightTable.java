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
  
  protected void init(int locale)
  {
    this.lcid1 = locale;
    this.lcid2 = locale;
    // One slot per char value. Unlisted characters weigh 65536 plus their code, above any listed
    // weight (at most 65535), so an unlisted 'A' weighs 65601.
    this.weights = new int[65536];
    for (int i = 0; i < 65536; i++)
      this.weights[i] = 65536 + i;
    // This must follow the fill loop. addRanges only overwrites slots, so every character it does
    // not list keeps its default.
    addRanges();
  }
  
  /**
   * Lists the characters from first to last; the n-th char of weights, where there
   * is one, is the weight of the n-th character.
   */
  protected final void addRange(char first, char last, String weights)
  {
    for (int i = first; i <= last; i++)
      this.weights[i] = i - first < weights.length() ? weights.charAt(i - first) : i;
  }
  
  /**
   * Lists the characters of chars.
   */
  protected final void addRange(String chars)
  {
    for (int i = 0; i < chars.length(); i++)
      this.weights[chars.charAt(i)] = chars.charAt(i);
  }
  
  /**
   * Puts the characters of chars after all others.
   */
  protected final void addSuffix(String chars)
  {
    // Suffix weights start at 131072, above the largest unlisted weight, 65536 + 65535 = 131071.
    for (int i = 0; i < chars.length(); i++)
      this.weights[chars.charAt(i)] = 131072 + chars.charAt(i);
  }
  
  /**
   * The weight by which a parser compares ch: letters weigh as their capitals, so names
   * match whatever their case, and other characters weigh as themselves.
   */
  public final short getParseWeight(char ch)
  {
    return (short)Character.toUpperCase(ch);
  }
  
  public final boolean isLetter(short weight)
  {
    return Character.isLetter((char)weight);
  }
  
  public final boolean isDigit(short weight)
  {
    return Character.isDigit((char)weight);
  }
  
  public final boolean isLetterOrDigit(short weight)
  {
    return Character.isLetterOrDigit((char)weight);
  }
  
  // a mark that joins the character before it
  public final boolean isCombiningChar(short weight)
  {
    int i = Character.getType((char)weight);
    return (i == Character.NON_SPACING_MARK) || (i == Character.COMBINING_SPACING_MARK) || (i == Character.ENCLOSING_MARK);
  }
  
  /**
   * A book or sheet name holding weight must be quoted in a reference. Letters, digits,
   * combining marks and '_', '.' and backslash need no quotes, nor the '[', ']' and ':' of a
   * [book]sheet1:sheet2 prefix.
   */
  public final boolean needsQuotes(short weight)
  {
    return (!isLetterOrDigit(weight)) && (!isCombiningChar(weight)) && ("_.\\[]:".indexOf((char)weight) < 0);
  }
  
  /**
   * Compares two texts weight by weight; a text that is the start of the other comes first.
   */
  public int compare(String text1, String text2)
  {
    int i = Math.min(text1.length(), text2.length());
    for (int j = 0; j < i; j++)
    {
      // Weights stay below 196608, so the difference cannot overflow. Only its sign matters.
      int k = this.weights[text1.charAt(j)] - this.weights[text2.charAt(j)];
      if (k != 0)
        return k;
    }
    return text1.length() - text2.length();
  }
}
