/*
 * Keeps the selected shapes in the order they were added, compared by identity; add skips a shape
 * already present, so each shape is listed at most once.
 */
package S;

/**
 * The shapes selected in a sheet's view.
 */
public class ShapeSelection
{
  private final BI.ObjectArray m_shapes = new BI.ObjectArray(Shape.class);

  public int getCount()
  {
    return m_shapes.getSize();
  }

  public Shape getShape(int index)
  {
    return (Shape) m_shapes.getObject(index);
  }

  public boolean contains(Shape shape)
  {
    for (int i = m_shapes.getSize(); --i >= 0; )
      if (m_shapes.getObject(i) == shape)
        return true;
    return false;
  }

  public void add(Shape shape)
  {
    if (!contains(shape))
      m_shapes.add(shape);
  }

  public void remove(Shape shape)
  {
    // Scans from the end so that deleting an entry does not shift the entries still to be checked.
    for (int i = m_shapes.getSize(); --i >= 0; )
      if (m_shapes.getObject(i) == shape)
        m_shapes.delete(i, 1);
  }

  public void clear()
  {
    m_shapes.clear();
  }
}
