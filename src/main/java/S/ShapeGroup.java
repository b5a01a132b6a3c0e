package S;

/**
 * A group: shapes kept and painted together, in order from back to front. The top group of a
 * drawing (its patriarch) holds the drawing's top-level shapes.
 */
public class ShapeGroup
  extends Shape
{
  public BI.ObjectArray m_shapes = new BI.ObjectArray(Shape.class);

  public ShapeGroup(Drawing dg, ClientAnchor anchor)
  {
    super(dg, anchor, (short) 4, (short) 0);
  }

  protected ShapeGroup(ShapeGroup source, BI.CopyContext info)
  {
    super(source, info);
  }

  protected BI.InstanceCopyable newCopy(BI.CopyContext info)
  {
    return new ShapeGroup(this, info);
  }

  /**
   * The copy holds copies of the source's shapes.
   */
  protected void copyFields(BI.Copyable source, BI.CopyContext info)
  {
    super.copyFields(source, info);
    BI.ObjectArray shapes = ((ShapeGroup) source).m_shapes;
    // Cleared first, so a reused object keeps none of its former shapes.
    m_shapes.clear();
    for (int i = 0; i < shapes.getSize(); i++)
      m_shapes.add(((Shape) shapes.getObject(i)).getDstCopy(info));
  }

  void add(Shape shape)
  {
    // Shapes of the patriarch get a null parent, so a null m_parent marks a top-level shape.
    // Shapes in any other group point at that group.
    shape.m_parent = m_dg != null && this == m_dg.getPatriarchGroupShape() ? null : this;
    m_shapes.add(shape);
  }

  boolean remove(Shape shape)
  {
    // Matches by identity and removes one entry, the last one found. It returns false when the
    // shape is not in this group.
    for (int i = m_shapes.getSize(); --i >= 0; )
      if (m_shapes.getObject(i) == shape)
      {
        m_shapes.delete(i, 1);
        return true;
      }
    return false;
  }

  /**
   * Paints the shapes of the group, each into the place its anchor gives.
   */
  void paint(O.DeviceContext dc, O.Rect bounds, DrawingView view)
  {
    // Array order is paint order, so later shapes are painted over earlier ones.
    for (int i = 0; i < m_shapes.getSize(); i++)
      view.paintShape(dc, (Shape) m_shapes.getObject(i));
  }
}
