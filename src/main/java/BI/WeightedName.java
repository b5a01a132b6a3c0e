package BI;

/**
 * A name, such as a function name, as the parse weights of its characters, to match it against
 * the text a scanner reads.
 */
public class WeightedName
{
  public short[] m_weights;
  
  public WeightedName(WeightTable table, String name)
  {
    // There is one weight per character, so an empty name gives an empty array.
    this.m_weights = new short[name.length()];
    for (int i = 0; i < this.m_weights.length; i++) {
      this.m_weights[i] = table.getParseWeight(name.charAt(i));
    }
  }
}
