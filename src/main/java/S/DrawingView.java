package S;

import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * The drawing view: an overlay of the client view (R.SheetView) that paints the shapes of the active
 * drawing into each visible pane, marks the selected ones with handles, and finds the shape or
 * handle under a point for its controller (DrawingController).
 */
public class DrawingView
  extends M.ModelView
{
  /**
   * Handles are drawn from hx-3 to hx+4, and hitHandle accepts points within 3 pixels either way:
   * the same 7 pixels.
   */
  static final int HANDLE = 3;          // half the side of a selection handle

  private DrawingGroup m_group;
  private ClientView m_clientView;
  private ClientPainter m_painter;                // the painter of the pane being painted
  /**
   * Keyed by the control object itself, one view per control. destroy releases every view kept
   * here.
   */
  private final IdentityHashMap m_shapeViews = new IdentityHashMap();
  /**
   * Scratch rectangle for getBounds, which copies it out at once.
   */
  private final O.DrawingRect m_rect = new O.DrawingRect();

  public DrawingView(DrawingGroup group, ClientView clientView)
  {
    super(group, clientView.getAdapter());
    m_group = group;
    m_clientView = clientView;
    // Registering lets DrawingGroup.shapeChanged reach this view; destroy unregisters it. A view
    // made by copying does not register.
    group.addView(this);
  }

  protected DrawingView(DrawingView source, BI.CopyContext info)
  {
    super(source, info);
  }

  protected BI.InstanceCopyable newCopy(BI.CopyContext info)
  {
    return new DrawingView(this, info);
  }

  protected void copyFields(BI.Copyable source, BI.CopyContext info)
  {
    DrawingView src = (DrawingView) source;
    m_group = src.m_group;
    m_clientView = (ClientView) src.m_clientView.getDstCopy(info);
    super.copyFields(source, info);
  }

  ClientView getClientView()
  {
    return m_clientView;
  }

  /**
   * The client view's adapter, which the view follows when the client view moves to another host.
   */
  public M.ViewAdapter getAdapter()
  {
    // Reads the client view's adapter on every call and stores it in the inherited viewAdapter, so
    // the view follows the client view to a new host.
    viewAdapter = m_clientView.getAdapter();
    return viewAdapter;
  }

  public O.Palette getPalette()
  {
    return m_clientView.getPalette();
  }

  public void getLock()
  {
    m_clientView.getLock();
  }

  public void releaseLock()
  {
    m_clientView.releaseLock();
  }

  Drawing getDrawing()
  {
    return m_clientView.hasActiveDrawing() ? m_clientView.getActiveDrawing() : null;
  }

  ShapeSelection getSelection()
  {
    return m_clientView.getDrawingSelection();
  }

  /**
   * Paints the shapes into each visible pane, clipped to the pane's drawing area and to the
   * rectangle x, y, width, height; then the overlays.
   */
  public void paint(O.DeviceContext dc, int x, int y, int width, int height)
  {
    Drawing drawing = getDrawing();
    if (drawing != null && drawing.getShapeCount() > 0)
    {
      O.Rect clip = new O.Rect();
      for (int pane = 0; pane < 4; pane++)
      {
        ClientPainter painter = m_clientView.isVisiblePane(pane) ? m_clientView.getClientPainter(pane) : null;
        if (painter == null)
          continue;
        painter.getDrawingClipRect(clip);
        // Intersects the pane's drawing area with the requested rectangle. Example: pane
        // (0,0,200,100) and x=150, y=50, width=100, height=100 give (150,50,200,100).
        clip.set(Math.max(clip.left, x), Math.max(clip.top, y),
          Math.min(clip.right, x + width), Math.min(clip.bottom, y + height));
        if (clip.left >= clip.right || clip.top >= clip.bottom)
          continue;
        paint(dc, painter, clip);
      }
    }
    // The overlays are painted after the shapes, so they lie above them.
    super.paint(dc, x, y, width, height);
  }

  /**
   * Paints the shapes and the selection through one pane painter, clipped to clip.
   */
  public void paint(O.DeviceContext dc, ClientPainter painter, O.Rect clip)
  {
    Drawing drawing = getDrawing();
    if (drawing == null)
      return;
    dc.saveClip(clip);
    // paintShape, paintSelection and paintTextbox paint through m_painter, so it is set only for
    // this pass. The finally block clears it and restores the clip even when a shape throws.
    m_painter = painter;
    try
    {
      // Shapes paint in index order, so later shapes cover earlier ones. hitShape walks backwards
      // to match.
      for (int i = 0; i < drawing.getShapeCount(); i++)
        paintShape(dc, drawing.getShapeImpl(i));
      paintSelection(dc);
    }
    finally
    {
      m_painter = null;
      dc.restoreClip();
    }
  }

  /**
   * Paints a visible shape into the place its anchor takes in the pane being painted.
   */
  void paintShape(O.DeviceContext dc, Shape shape)
  {
    if (!shape.m_visible)
      return;
    O.Rect bounds = new O.Rect();
    // A shape without an anchor paints into an all-zero rectangle.
    if (shape.m_anchor != null)
      getBounds(m_painter, shape, bounds);
    shape.paint(dc, bounds, this);
  }

  private void paintSelection(O.DeviceContext dc)
  {
    ShapeSelection selection = getSelection();
    if (selection == null || selection.getCount() == 0)
      return;
    O.Palette palette = getPalette();
    // The outline and fill take the nearest palette entries to black and white.
    dc.setPen(palette.getNearestPaletteIndex(0x000000, 8));
    dc.setFill(palette.getNearestPaletteIndex(0xffffff, 8));
    O.Rect bounds = new O.Rect();
    for (int i = 0; i < selection.getCount(); i++)
    {
      Shape shape = selection.getShape(i);
      // Shapes selected in another drawing, and shapes without an anchor, get no handles.
      if (shape.m_anchor == null || shape.m_dg != getDrawing())
        continue;
      getBounds(m_painter, shape, bounds);
      for (int h = 0; h < 8; h++)
      {
        int hx = handleX(bounds, h);
        int hy = handleY(bounds, h);
        dc.rectangle(hx - HANDLE, hy - HANDLE, hx + HANDLE + 1, hy + HANDLE + 1);
      }
    }
  }

  /**
   * Handles 0 to 7 go round the bounds from the top left corner: corners even, edge middles odd.
   */
  static int handleX(O.Rect bounds, int handle)
  {
    // Handle numbers: 0 top left, 1 top middle, 2 top right, 3 right middle, 4 bottom right, 5
    // bottom middle, 6 bottom left, 7 left middle. Middles round down: left 10 and right 15 give
    // 12.
    switch (handle)
    {
      case 0: case 6: case 7: return bounds.left;
      case 1: case 5: return (bounds.left + bounds.right) / 2;
      default: return bounds.right;
    }
  }

  static int handleY(O.Rect bounds, int handle)
  {
    switch (handle)
    {
      case 0: case 1: case 2: return bounds.top;
      case 3: case 7: return (bounds.top + bounds.bottom) / 2;
      default: return bounds.bottom;
    }
  }

  /**
   * The pixel bounds of shape as painter places its anchor.
   */
  void getBounds(ClientPainter painter, Shape shape, O.Rect bounds)
  {
    painter.getRect(shape.m_anchor, m_rect);
    bounds.set(m_rect.left, m_rect.top, m_rect.right, m_rect.bottom);
  }

  /**
   * The topmost visible shape under (x, y) in the pane there, with its bounds; null for none.
   */
  Shape hitShape(int x, int y, O.Rect bounds)
  {
    Drawing drawing = getDrawing();
    ClientPainter painter = getPainterAt(x, y);
    if (drawing == null || painter == null)
      return null;
    // Walks from the last shape, the one painted on top, so the topmost hit wins.
    for (int i = drawing.getShapeCount(); --i >= 0; )
    {
      Shape shape = drawing.getShapeImpl(i);
      if (!shape.m_visible || shape.m_anchor == null)
        continue;
      getBounds(painter, shape, bounds);
      if (shape.hit(x, y, bounds))
        return shape;
    }
    return null;
  }

  /**
   * The handle of a selected shape under (x, y), or -1; shape[0] and bounds take its shape.
   */
  int hitHandle(int x, int y, Shape[] shape, O.Rect bounds)
  {
    ShapeSelection selection = getSelection();
    ClientPainter painter = getPainterAt(x, y);
    if (selection == null || painter == null)
      return -1;
    for (int i = selection.getCount(); --i >= 0; )
    {
      Shape selected = selection.getShape(i);
      if (selected.m_anchor == null || selected.m_dg != getDrawing())
        continue;
      getBounds(painter, selected, bounds);
      for (int h = 0; h < 8; h++)
        if (Math.abs(x - handleX(bounds, h)) <= HANDLE && Math.abs(y - handleY(bounds, h)) <= HANDLE)
        {
          shape[0] = selected;
          return h;
        }
    }
    return -1;
  }

  /**
   * The painter of the pane at (x, y), when the point is in its drawing area; else null.
   */
  ClientPainter getPainterAt(int x, int y)
  {
    int pane = m_clientView.getPane(x, y);
    ClientPainter painter = pane >= 0 ? m_clientView.getClientPainter(pane) : null;
    // A point inside a pane but outside its drawing area gives null.
    return painter != null && painter.isInDrawingClient(x, y) ? painter : null;
  }

  /**
   * Repaints the place of shape, handles included, in each visible pane.
   */
  void invalidateShape(Shape shape)
  {
    // Refreshes viewAdapter from the client view before anything is invalidated.
    getAdapter();
    if (shape.m_anchor == null)
    {
      // Without an anchor the shape's place is unknown, so the whole view repaints.
      invalidate();
      return;
    }
    O.Rect bounds = new O.Rect();
    for (int pane = 0; pane < 4; pane++)
    {
      ClientPainter painter = m_clientView.isVisiblePane(pane) ? m_clientView.getClientPainter(pane) : null;
      if (painter == null)
        continue;
      getBounds(painter, shape, bounds);
      // min and max cover a flipped rectangle, such as a line drawn up and left. The margin covers
      // the handles, which reach hx+HANDLE+1. Example: bounds 10 to 20 invalidate 6 to 25.
      invalidate(Math.min(bounds.left, bounds.right) - HANDLE - 1, Math.min(bounds.top, bounds.bottom) - HANDLE - 1,
        Math.max(bounds.left, bounds.right) + HANDLE + 2, Math.max(bounds.top, bounds.bottom) + HANDLE + 2);
    }
  }

  void shapeChanged(Drawing drawing, Shape shape)
  {
    // Only changes to the active drawing cause a repaint here.
    if (drawing == getDrawing())
      invalidateShape(shape);
  }

  /**
   * Repaints the selected shapes with their handles.
   */
  public void invalidateSelection()
  {
    ShapeSelection selection = getSelection();
    if (selection != null)
      for (int i = 0; i < selection.getCount(); i++)
        invalidateShape(selection.getShape(i));
  }

  /**
   * The zoom changed: every shape takes a new place.
   */
  public void viewScaleChanged()
  {
    invalidate();
  }

  /**
   * The view that paints control, made by the client view on first use.
   */
  ShapeView getShapeView(EmbeddedShape control)
  {
    ShapeView view = (ShapeView) m_shapeViews.get(control);
    // A null from newShapeView is not cached, so the client view is asked again on the next paint.
    if (view == null)
    {
      view = m_clientView.newShapeView(control, getAdapter());
      if (view != null)
      {
        view.setShape(control);
        m_shapeViews.put(control, view);
      }
    }
    return view;
  }

  boolean isEditing(R.ShapeText text)
  {
    ClientController controller = m_clientView.getClientController();
    return controller != null && controller.isEditTextbox(text);
  }

  void paintTextbox(O.DeviceContext dc, R.ShapeText text, O.Rect bounds)
  {
    // Only valid while paint runs, since m_painter is null outside it.
    m_painter.paintTextbox(dc, text, bounds);
  }

  public void destroy()
  {
    // Leaves the group first, so no shapeChanged arrives while the shape views are released.
    m_group.removeView(this);
    for (Iterator i = m_shapeViews.values().iterator(); i.hasNext(); )
      m_clientView.release((ShapeView) i.next());
    m_shapeViews.clear();
    super.destroy();
  }
}
