package O;

import java.util.ArrayList;

/**
 * Node of an image map: painted elements record their areas under the node the drawing context
 * holds.
 */
public class ImageMapNode
{
  /**
   * The type can change after construction through setType.
   */
  protected int m_type;
  /**
   * Children stay in the order they were added.
   */
  protected final ArrayList<ImageMapNode> m_children = new ArrayList<ImageMapNode>();

  public ImageMapNode(int type)
  {
    m_type = type;
  }

  public void setType(int type)
  {
    m_type = type;
  }

  public void addChild(ImageMapNode child)
  {
    m_children.add(child);
  }
}
