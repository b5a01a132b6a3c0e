package S;

/**
 * The drawing of a sheet (or chart): its shapes, kept in the top group from back to front, for
 * its client. It belongs to the book's drawing group, whose views repaint what changes.
 */
public class Drawing
  extends BI.TrackedObject
{
  public DrawingGroup m_dgg;             // the drawing group of the book
  private ShapeClient m_client;
  private int m_id;
  private BI.ObjectKind m_type;
  private ShapeGroup m_patriarch;
  private API m_api;

  public Drawing(ShapeClient client, DrawingGroup dgg)
  {
    // A drawing without a group gets id 0.
    this(client, dgg, dgg != null ? dgg.newDrawingId() : 0, null);
  }

  public Drawing(ShapeClient client, DrawingGroup dgg, int id, BI.ObjectKind type)
  {
    m_client = client;
    m_dgg = dgg;
    m_id = id;
    m_type = type;
    // Every drawing has a top group from the start, so the shape list is never null.
    m_patriarch = new ShapeGroup(this, null);
    if (dgg != null)
      dgg.addDrawing(this);
  }

  protected Drawing(Drawing source, BI.CopyContext info)
  {
    super(source, info);
  }

  protected BI.InstanceCopyable newCopy(BI.CopyContext info)
  {
    return new Drawing(this, info);
  }

  /**
   * A new copy belongs to the same client, and to the copy of the group when the group is copied in
   * the same pass; a drawing that has a client (a copied sheet's) keeps it. It holds copies of the
   * source's shapes.
   */
  protected void copyFields(BI.Copyable source, BI.CopyContext info)
  {
    Drawing src = (Drawing) source;
    if (m_client == null)
    {
      m_client = src.m_client;
      m_dgg = src.m_dgg != null && src.m_dgg.hasDstCopy(info) ? (DrawingGroup) src.m_dgg.getDstCopy(info) : src.m_dgg;
      m_id = src.m_id;
    }
    m_type = src.m_type;
    m_patriarch = (ShapeGroup) src.m_patriarch.getDstCopy(info);
    super.copyFields(source, info);
  }

  /**
   * The drawing's scripting object (R.SheetDrawing makes its own).
   */
  protected API createAPI()
  {
    return new API();
  }

  public API getAPI()
  {
    // Made on first use, so createAPI overrides decide the type once.
    if (m_api == null)
      m_api = createAPI();
    return m_api;
  }

  public ShapeClient getClient()
  {
    return m_client;
  }

  int getID()
  {
    return m_id;
  }

  public ShapeGroup getPatriarchGroupShape()
  {
    return m_patriarch;
  }

  /**
   * The number of top-level shapes.
   */
  public int getShapeCount()
  {
    return m_patriarch.m_shapes.getSize();
  }

  /**
   * The top-level shape at index, from back to front.
   */
  public Shape getShapeImpl(int index)
  {
    return (Shape) m_patriarch.m_shapes.getObject(index);
  }

  /**
   * Puts shape in front of the others: the client gives a new shape its client data and is told.
   */
  public void addShape(Shape shape)
  {
    shape.m_dg = this;
    // Only a shape without client data gets it from the client; a shape re-added by undo keeps its
    // own.
    if (shape.m_cd == null)
      m_client.initNewShape(shape);
    // The client hears of the shape before it is added, then twice after; keep this order.
    m_client.onPlacingShape(shape);
    (shape.m_parent != null ? shape.m_parent : m_patriarch).add(shape);
    m_client.onAddShape(shape);
    m_client.onPlacedShape(shape);
    setModified();
    shapeChanged(shape);
  }

  /**
   * A new auto shape of kind (0 rectangle, 1 oval, 2 line, 3 text box, 4 note) in front of the
   * others.
   */
  public Shape addAutoShape(short kind, ClientAnchor anchor)
  {
    AutoShape shape = new AutoShape(this, anchor, kind);
    addShape(shape);
    return shape;
  }

  /**
   * Takes shape out of the drawing.
   */
  public void deleteShape(Shape shape)
  {
    // Repainted before removal, while the shape still has its place.
    shapeChanged(shape);
    // The client is told, and the drawing marked modified, only when the shape was actually in its
    // group.
    if ((shape.m_parent != null ? shape.m_parent : m_patriarch).remove(shape))
    {
      m_client.onDeleteShape(shape);
      setModified();
    }
  }

  /**
   * Tells the client that the drawing changed.
   */
  public void setModified()
  {
    // The drawing needs a client here; m_client is not checked for null.
    m_client.modified();
  }

  /**
   * The views of the group repaint shape.
   */
  void shapeChanged(Shape shape)
  {
    if (m_dgg != null)
      m_dgg.shapeChanged(this, shape);
  }

  public void getLock()
  {
    // Locking goes through the client's group, so all drawings of that group share one lock.
    m_client.getGroup().getLock();
  }

  public void releaseLock()
  {
    m_client.getGroup().releaseLock();
  }

  /**
   * The scripting object of a drawing.
   */
  public class API
    implements DrawingAPI
  {
    public void getLock()
    {
      Drawing.this.getLock();
    }

    public void releaseLock()
    {
      Drawing.this.releaseLock();
    }
  }
}
