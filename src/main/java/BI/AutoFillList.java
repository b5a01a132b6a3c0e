package BI;

/**
 * An auto-fill word list: its items in one text, each ended by the separator, such as
 * "Mon,Tue,Wed,". Items compare by the weight table, so case does not count where the weights
 * make letters equal.
 */
public class AutoFillList
{
  public char[] m_items = new char[0];
  private final LS weights;
  private final char separator;
  private int[] starts = new int[0];

  public AutoFillList(LS weights, char separator)
  {
    this.weights = weights;
    this.separator = separator;
  }

  /**
   * Takes the list text; a last item without separator is closed with one.
   */
  public void setItems(String items)
  {
    // An empty text stays empty and gives zero items.
    if (items.length() > 0 && items.charAt(items.length() - 1) != separator)
      items = items + separator;
    m_items = items.toCharArray();
    int count = 0;
    for (int i = 0; i < m_items.length; i++)
      if (m_items[i] == separator)
        count++;
    // starts[0] is 0 by default, and each later entry is one past a separator. "Mon,Tue," gives
    // {0, 4, 8}, so 2 items.
    starts = new int[count + 1];
    for (int i = 0, n = 0; i < m_items.length; i++)
      if (m_items[i] == separator)
        starts[++n] = i + 1;
  }

  public int getNrItems()
  {
    return starts.length - 1;
  }

  public String getItem(int i)
  {
    // The length leaves out the separator: item 1 of "Mon,Tue," starts at 4 with length 3.
    return new String(m_items, starts[i], starts[i + 1] - starts[i] - 1);
  }

  public boolean equalsItem(TextBuffer text, int i)
  {
    String item = getItem(i);
    String other = text.toString();
    // Lengths must match first, and both texts are upper-cased before the weight comparison.
    return item.length() == other.length() && weights.compare(item.toUpperCase(), other.toUpperCase()) == 0;
  }
}
