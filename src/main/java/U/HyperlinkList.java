/*
 * Holds hyperlinks in the order they were added, keeping duplicates; getHyperlink reads by that
 * position and throws for an index out of range.
 */
package U;

import java.util.ArrayList;

/**
 * The hyperlinks of a range of cells.
 */
public class HyperlinkList
{
  private final ArrayList<Hyperlink> hyperlinks = new ArrayList<Hyperlink>();

  public void add(Hyperlink hyperlink)
  {
    hyperlinks.add(hyperlink);
  }

  public int getHyperlinkCount()
  {
    return hyperlinks.size();
  }

  public Hyperlink getHyperlink(int index)
  {
    return hyperlinks.get(index);
  }
}
