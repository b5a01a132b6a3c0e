package O;

import java.util.ArrayList;

/**
 * Node of an image map: painted elements record their areas under the node the drawing context
 * holds.
 */
public class HI
{
  protected int m_type;
  protected final ArrayList<HI> m_children = new ArrayList<HI>();

  public HI(int type)
  {
    m_type = type;
  }

  public void setType(int type)
  {
    m_type = type;
  }

  public void addChild(HI child)
  {
    m_children.add(child);
  }
}
