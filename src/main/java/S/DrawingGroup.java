/*
 * Registers the book's drawings and the views showing them and hands out drawing ids. A Drawing
 * built with a group adds itself, views join through addView and removeView, and shapeChanged
 * passes each change to every view so it repaints. A copy copies every drawing in the same pass
 * but starts with no views.
 */
package S;

/**
 * The drawing group of a book: the drawings of its sheets and the drawing views that show them.
 */
public class DrawingGroup
  extends BI.TrackedObject
{
  public Object m_client;       // the book (R.Book.fromDrawingGroupClient)
  private final BI.ObjectArray m_drawings = new BI.ObjectArray(Drawing.class);
  private DrawingView[] m_views = new DrawingView[0];
  /**
   * The highest id seen: drawings added with ids 1 and 5 make the next newDrawingId 6, so new ids
   * stay above registered ones.
   */
  private int m_lastDrawingId;

  public DrawingGroup(Object client)
  {
    m_client = client;
  }

  protected DrawingGroup(DrawingGroup source, BI.CopyContext info)
  {
    super(source, info);
  }

  protected BI.InstanceCopyable newCopy(BI.CopyContext info)
  {
    return new DrawingGroup(this, info);
  }

  protected void copyFields(BI.Copyable source, BI.CopyContext info)
  {
    DrawingGroup src = (DrawingGroup) source;
    m_client = src.m_client;
    m_lastDrawingId = src.m_lastDrawingId;
    m_drawings.clear();
    for (int i = 0; i < src.m_drawings.getSize(); i++)
      m_drawings.add(((Drawing) src.m_drawings.getObject(i)).getDstCopy(info));
    super.copyFields(source, info);
  }

  int newDrawingId()
  {
    return ++m_lastDrawingId;
  }

  void addDrawing(Drawing drawing)
  {
    m_drawings.add(drawing);
    if (drawing.getID() > m_lastDrawingId)
      m_lastDrawingId = drawing.getID();
  }

  void addView(DrawingView view)
  {
    // Duplicates are not checked; a view added twice hears each change twice, and removeView takes
    // out only its first entry.
    DrawingView[] views = new DrawingView[m_views.length + 1];
    System.arraycopy(m_views, 0, views, 0, m_views.length);
    views[m_views.length] = view;
    m_views = views;
  }

  void removeView(DrawingView view)
  {
    for (int i = 0; i < m_views.length; i++)
      if (m_views[i] == view)
      {
        DrawingView[] views = new DrawingView[m_views.length - 1];
        System.arraycopy(m_views, 0, views, 0, i);
        System.arraycopy(m_views, i + 1, views, i, views.length - i);
        m_views = views;
        return;
      }
  }

  void shapeChanged(Drawing drawing, Shape shape)
  {
    for (int i = 0; i < m_views.length; i++)
      m_views[i].shapeChanged(drawing, shape);
  }
}
