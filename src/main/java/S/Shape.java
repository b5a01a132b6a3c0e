package S;

/**
 * A shape: the base of every drawn object. It lives in a drawing (m_dg), directly or inside a
 * group, is placed by a client anchor, is formatted by its properties (ShapeProperties) and may hold the text of
 * a text box (m_ct).
 */
public class Shape
  extends BI.TrackedObject
{
  public Drawing m_dg;             // the drawing that holds the shape
  public R.ShapeClientData m_cd;             // client data: id, lock, wrapper
  public R.ShapeText m_ct;             // text of a text box, null for none
  public short m_eType;         // 1 auto shape, 2 form control or chart, 3 picture, 4 group
  public short m_eShape;        // of an auto shape: 0 rectangle, 1 oval, 2 line, 3 text box, 4 note
  public boolean m_visible = true;

  ShapeGroup m_parent;                  // the group that holds the shape, null at the top
  ClientAnchor m_anchor;
  final ShapeProperties m_props = new ShapeProperties();
  private String m_name;
  private API m_api;
  private transient PlatformShape m_adapter;

  /**
   * A new shape of the given kind in drawing dg; it joins the drawing by Drawing.addShape.
   */
  protected Shape(Drawing dg, ClientAnchor anchor, short type, short shape)
  {
    m_dg = dg;
    m_anchor = anchor;
    m_eType = type;
    m_eShape = shape;
  }

  protected Shape(Shape source, BI.CopyContext info)
  {
    super(source, info);
  }

  protected BI.InstanceCopyable newCopy(BI.CopyContext info)
  {
    return new Shape(this, info);
  }

  /**
   * A new copy joins the copy of the source's drawing made in the same pass, else the source's
   * drawing; a shape that already has a drawing keeps it, its client data and its place, and
   * takes the rest.
   */
  protected void copyFields(BI.Copyable source, BI.CopyContext info)
  {
    Shape src = (Shape) source;
    // m_dg is null only in a fresh copy. An existing shape keeps its drawing and group.
    if (m_dg == null)
    {
      m_dg = src.m_dg != null && src.m_dg.hasDstCopy(info) ? (Drawing) src.m_dg.getDstCopy(info) : src.m_dg;
      m_parent = src.m_parent != null && src.m_parent.hasDstCopy(info) ? (ShapeGroup) src.m_parent.getDstCopy(info) : src.m_parent;
    }
    // The text is cloned so the copy and its source can be edited apart.
    m_ct = src.m_ct != null ? (R.ShapeText) ((BI.Copyable) src.m_ct).clone(info) : null;
    if (src.m_cd != null)
    {
      if (m_cd == null)
      {
        // New client data takes the source's id; existing client data keeps its own id.
        m_cd = new R.ShapeClientData(this);
        m_cd.m_nID = src.m_cd.m_nID;
      }
      m_cd.m_bLocked = src.m_cd.m_bLocked;
      m_cd.placement = src.m_cd.placement;
      m_cd.print = src.m_cd.print;
    }
    m_eType = src.m_eType;
    m_eShape = src.m_eShape;
    m_visible = src.m_visible;
    // The anchor is cloned, so moving the copy leaves the source in place.
    m_anchor = src.m_anchor != null ? (ClientAnchor) src.m_anchor.clone(info) : null;
    m_props.copy(src.m_props);
    m_name = src.m_name;
    super.copyFields(source, info);
    // Comes last, once m_dg and the anchor are set, so the right views repaint.
    invalidateObjLayout();
  }

  /**
   * The shape behind a scripting object.
   */
  public static Shape fromShape(ShapeAPI api)
  {
    // Throws ClassCastException for a ShapeAPI not made by Shape.createAPI.
    return ((API) api).shape();
  }

  public ShapeAPI getAPI()
  {
    // Made on first use; the shape then always returns the same object.
    if (m_api == null)
      m_api = createAPI();
    return m_api;
  }

  protected API createAPI()
  {
    return new API();
  }

  public R.ShapeClientData getClientData()
  {
    return m_cd;
  }

  public int getID()
  {
    return m_cd != null ? m_cd.getID() : 0;
  }

  protected int getNameNumber()
  {
    return getID();
  }

  public ClientAnchor getClientAnchor()
  {
    return m_anchor;
  }

  /**
   * The anchor itself, to be read and not changed.
   */
  public ClientAnchor getClientAnchorReadOnly()
  {
    return m_anchor;
  }

  public void setClientAnchor(ClientAnchor anchor)
  {
    // Invalidating before and after repaints both the old place and the new one.
    invalidateObjLayout();
    m_anchor = anchor;
    invalidateObjLayout();
  }

  public int getInt(short id)
  {
    return m_props.getInt(id);
  }

  public void putInt(short id, int value)
  {
    m_props.putInt(id, value);
    invalidateObjLayout();
  }

  public void setFillColor(int rgb)
  {
    // Stored as blue-green-red: red 0xFF0000 is stored as 0x0000FF.
    putInt((short) 385, DrawingUtil.flipRGB(rgb));
  }

  public void setLineColor(int rgb)
  {
    putInt((short) 448, DrawingUtil.flipRGB(rgb));
  }

  /**
   * width in points
   */
  public void setLineWidth(int width)
  {
    // 12700 English Metric Units make a point, so 2 points store 25400. Widths above 169093 points
    // overflow int.
    putInt((short) 459, width * 12700);
  }

  /**
   * The name into name (a new buffer when null): the one set, else the default name of the kind.
   */
  public BI.TextBuffer getName(BI.TextBuffer name)
  {
    if (name == null)
      name = new BI.TextBuffer();
    // The given buffer is reused, which saves an allocation per call.
    name.init(m_name != null ? m_name : getDefaultName());
    return name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  /**
   * The default name, such as "Rectangle 3".
   */
  protected String getDefaultName()
  {
    String kind;
    switch (m_eType)
    {
      case 1:
        switch (m_eShape)
        {
          case 0: kind = "Rectangle"; break;
          case 1: kind = "Oval"; break;
          case 2: kind = "Line"; break;
          case 3: kind = "TextBox"; break;
          // Every auto shape number from 4 upward is named Comment.
          default: kind = "Comment"; break;
        }
        break;
      case 3: kind = "Picture"; break;
      case 4: kind = "Group"; break;
      // Type 2 and any unknown type are named Control.
      default: kind = "Control"; break;
    }
    // The number is the id, so a shape without client data is named, for example, "Rectangle 0".
    return kind + " " + getNameNumber();
  }

  public boolean hasClientTextbox()
  {
    return m_ct != null;
  }

  public boolean isTopLevel()
  {
    return m_parent == null;
  }

  public boolean isAllowSelection()
  {
    return m_visible;
  }

  public boolean usesLineFormat()
  {
    return m_eType == 1 || m_eType == 3;
  }

  public boolean usesFillFormat()
  {
    // Lines take no fill.
    return m_eType == 1 && m_eShape != 2;
  }

  public boolean usesArrowFormat()
  {
    return m_eType == 1 && m_eShape == 2;
  }

  /**
   * The shape changed its place or look: the views of its drawing repaint it.
   */
  public void invalidateObjLayout()
  {
    // A shape that is in no drawing repaints nothing.
    if (m_dg != null)
      m_dg.shapeChanged(this);
  }

  /**
   * Paints the shape into bounds (pixels). Auto shapes paint their outline and fill; the kinds
   * that paint otherwise override this.
   */
  void paint(O.DeviceContext dc, O.Rect bounds, DrawingView view)
  {
    if (m_adapter == null)
      m_adapter = view.getClientView().getFactory().getShapeAdapter(this, bounds);
    m_adapter.paint(dc, bounds, view.getPalette());
    // Ovals and lines do not paint text, and a text box being edited is skipped.
    if (m_eShape != 1 && m_eShape != 2 && m_ct != null && !view.isEditing(m_ct))
      view.paintTextbox(dc, m_ct, bounds);
  }

  /**
   * Whether the point hits the shape painted into bounds: a line within a few pixels of it, other
   * shapes inside their bounds.
   */
  boolean hit(int x, int y, O.Rect bounds)
  {
    // Distance to the infinite line through the bounds corners, limited to the bounds widened by
    // 3. Example: for a line from (0,0) to (10,0), the point (5,2) hits and (15,0) misses. A
    // zero-length line uses the distance to its point.
    if (m_eType == 1 && m_eShape == 2)
    {
      double dx = bounds.right - bounds.left;
      double dy = bounds.bottom - bounds.top;
      double length = Math.sqrt(dx * dx + dy * dy);
      double distance = length == 0
        ? Math.hypot(x - bounds.left, y - bounds.top)
        : Math.abs(dy * (x - bounds.left) - dx * (y - bounds.top)) / length;
      return distance <= 3
        && x >= Math.min(bounds.left, bounds.right) - 3 && x <= Math.max(bounds.left, bounds.right) + 3
        && y >= Math.min(bounds.top, bounds.bottom) - 3 && y <= Math.max(bounds.top, bounds.bottom) + 3;
    }
    // Right and bottom are exclusive, and a flipped rectangle is never hit.
    return x >= bounds.left && x < bounds.right && y >= bounds.top && y < bounds.bottom;
  }

  /**
   * The scripting object of a shape; it locks the book around what it does.
   */
  public class API
    implements ShapeAPI
  {
    public void getLock()
    {
      m_dg.getLock();
    }

    public void releaseLock()
    {
      m_dg.releaseLock();
    }

    Shape shape()
    {
      return Shape.this;
    }

    public Object getShapeAnchor()
    {
      return m_dg.getClient().getShapeAnchor(m_anchor);
    }

    public void setShapeAnchor(Object anchor)
    {
      setClientAnchor(m_dg.getClient().getClientAnchor(m_anchor, anchor));
    }
  }
}
