package S;

/**
 * A form control or chart on a drawing. Its view, which paints it, comes from the client view
 * (ClientView.newShapeView).
 */
public class EmbeddedShape
  extends Shape
{
  /**
   * What a control is rebuilt from when it is read: its drawing, anchor, group and id.
   */
  public static class Stub
  {
    public Drawing m_dg;
    public ClientAnchor m_anchor;
    public ShapeGroup m_parent;
    public int m_nID;

    public Stub(Drawing dg, ClientAnchor anchor)
    {
      m_dg = dg;
      m_anchor = anchor;
    }
  }

  protected EmbeddedShape(EmbeddedShape source, BI.CopyContext info)
  {
    super(source, info);
  }

  /**
   * forInsert: the control is new, so the client gives it its client data now; a control that is
   * being read gets it when it joins the drawing.
   */
  public EmbeddedShape(Drawing dg, ClientAnchor anchor, boolean forInsert)
  {
    // Type 2: a form control or chart.
    super(dg, anchor, (short) 2, (short) 0);
    if (forInsert && dg != null)
      dg.getClient().initNewShape(this);
  }

  /**
   * A control inside group part; it covers the group until it is placed.
   */
  public EmbeddedShape(Drawing dg, ShapeGroup part)
  {
    // Takes a clone of the group's anchor, so moving the control later does not move the group.
    // With no group, or a group without an anchor, the control has no anchor.
    super(dg, part != null && part.m_anchor != null ? (ClientAnchor) part.m_anchor.clone(null) : null, (short) 2, (short) 0);
    m_parent = part;
  }

  public EmbeddedShape(Stub stub)
  {
    super(stub.m_dg, stub.m_anchor, (short) 2, (short) 0);
    m_parent = stub.m_parent;
    // A stored id of 0, or no drawing, leaves the control without client data. Otherwise the
    // client data is made here and its id replaced by the stored one.
    if (stub.m_nID != 0 && stub.m_dg != null)
    {
      stub.m_dg.getClient().initNewShape(this);
      m_cd.m_nID = stub.m_nID;
    }
  }

  protected BI.InstanceCopyable newCopy(BI.CopyContext info)
  {
    return new EmbeddedShape(this, info);
  }

  /**
   * The model the control's view shows; null for a control without one.
   */
  public M.ViewModel getModel()
  {
    return null;
  }

  void paint(O.DeviceContext dc, O.Rect bounds, DrawingView view)
  {
    ShapeView shapeView = view.getShapeView(this);
    if (shapeView != null)
      shapeView.paint(dc, bounds);
    else
      super.paint(dc, bounds, view);
  }
}
