package BI;

/**
 * A name, such as a function name, as the parse weights of its characters, to match it against
 * the text a scanner reads.
 */
public class YJ
{
  public short[] m_weights;
  
  public YJ(WeightTable paramMS, String paramString)
  {
    this.m_weights = new short[paramString.length()];
    for (int i = 0; i < this.m_weights.length; i++) {
      this.m_weights[i] = paramMS.getParseWeight(paramString.charAt(i));
    }
  }
}
