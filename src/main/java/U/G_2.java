package U;

import java.util.ArrayList;

/**
 * The hyperlinks of a range of cells.
 */
public class G_2
{
  private final ArrayList<E_2> hyperlinks = new ArrayList<E_2>();

  public void add(E_2 hyperlink)
  {
    hyperlinks.add(hyperlink);
  }

  public int getHyperlinkCount()
  {
    return hyperlinks.size();
  }

  public E_2 getHyperlink(int index)
  {
    return hyperlinks.get(index);
  }
}
