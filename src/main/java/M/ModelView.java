package M;

import BI.Group;

import O.DeviceContext;

import com.mirafen.CellException;

/**
 * A view: it shows a model on the host component its adapter joins it to, and its controller
 * takes the host's input. Overlays are views painted over this one that see its input first.
 */
public class ModelView
  extends BI.TrackedObject
{
  protected ViewAdapter viewAdapter;
  protected ViewController viewController;
  private Object model;
  private boolean visible = true;
  boolean active;
  private boolean updateQueued;
  private O.Palette palette;
  /**
   * Never null. A removed overlay leaves a null slot, so the other overlays keep their indexes.
   */
  ModelView[] overlays = new ModelView[0];

  public ModelView(Object model, ViewAdapter adapter)
  {
    this.model = model;
    viewAdapter = adapter;
  }

  /**
   * A copy shares the model and adapter of its source but is not shown.
   */
  protected ModelView(ModelView source, BI.CopyContext info)
  {
    super(source, info);
    model = source.model;
    viewAdapter = source.viewAdapter;
    visible = false;
  }

  public Object getModel()
  {
    return model;
  }

  public void setModel(Object model)
  {
    this.model = model;
    invalidate();
  }

  public ViewAdapter getAdapter()
  {
    return viewAdapter;
  }

  public ViewController getController()
  {
    return viewController;
  }

  public void setController(ViewController controller)
  {
    viewController = controller;
  }

  public Group getGroup()
  {
    return model instanceof ViewModel ? ((ViewModel) model).getGroup() : null;
  }

  public void getLock()
  {
    Group group = getGroup();
    if (group != null)
      group.getLock();
  }

  public void releaseLock()
  {
    Group group = getGroup();
    if (group != null)
      group.releaseLock();
  }

  public O.Palette getPalette()
  {
    if (palette == null)
      palette = new O.Palette();
    return palette;
  }

  public boolean isVisible()
  {
    return visible;
  }

  public void setVisible(boolean visible)
  {
    if (this.visible != visible)
    {
      this.visible = visible;
      // When the host shows this view, the host itself is hidden or shown. Otherwise the host is
      // repainted. invalidate would skip that once visible is false, and what the view painted
      // would stay.
      if (viewAdapter != null && viewAdapter.getView() == this)
        viewAdapter.setVisible(visible);
      else
        repaintHost();
    }
  }

  public boolean isShowing()
  {
    return visible && viewAdapter != null && viewAdapter.isShowing();
  }

  public boolean isActive()
  {
    return active;
  }

  public boolean isFocus()
  {
    return viewAdapter != null && viewAdapter.isFocus();
  }

  public void requestFocus()
  {
    if (viewAdapter != null)
      viewAdapter.requestFocus();
  }

  public void setBounds(int x, int y, int width, int height)
  {
    if (viewAdapter != null)
      viewAdapter.setBounds(x, y, width, height);
  }

  public DeviceContext getDC()
  {
    return viewAdapter != null ? viewAdapter.getDC() : null;
  }

  public void release(DeviceContext dc)
  {
    if (viewAdapter != null && dc != null)
      viewAdapter.release(dc);
  }

  public void invalidate()
  {
    if (visible)
      repaintHost();
  }

  /**
   * Not tied to visible, so setVisible can clear what a view just hidden had painted.
   */
  private void repaintHost()
  {
    if (viewAdapter != null)
    {
      O.Bounds bounds = new O.Bounds();
      viewAdapter.getBounds(bounds);
      // The whole host is repainted from its own origin; only the width and height of the bounds
      // are used.
      viewAdapter.invalidate(0, 0, bounds.width, bounds.height);
    }
  }

  /**
   * Repaints the rectangle from (left, top) to (right, bottom), right and bottom excluded.
   */
  public void invalidate(int left, int top, int right, int bottom)
  {
    // Empty or inverted rectangles are dropped. (10, 5, 30, 20) repaints 20 by 15 pixels at (10,
    // 5).
    if (viewAdapter != null && visible && right > left && bottom > top)
      viewAdapter.invalidate(left, top, right - left, bottom - top);
  }

  public void invalidate(O.Rect rect)
  {
    invalidate(rect.left, rect.top, rect.right, rect.bottom);
  }

  public void invalidate(O.Bounds rect)
  {
    // Width and height are turned into exclusive edges: x 4 and width 6 give right 10.
    invalidate(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
  }

  /**
   * Paints the overlays over what the view has painted.
   */
  public void paint(DeviceContext dc, int x, int y, int width, int height)
  {
    for (int i = 0; i < overlays.length; i++)
      if (overlays[i] != null && overlays[i].isVisible())
        overlays[i].paint(dc, x, y, width, height);
  }

  public void addOverlay(int index, ModelView overlay)
  {
    // Grows to exactly index + 1 slots. With 2 slots, index 4 gives 5, and slots 2 and 3 stay
    // null. A negative index throws.
    if (index >= overlays.length)
    {
      ModelView[] grown = new ModelView[index + 1];
      System.arraycopy(overlays, 0, grown, 0, overlays.length);
      overlays = grown;
    }
    overlays[index] = overlay;
    overlay.invalidate();
  }

  public void removeOverlay(int index)
  {
    if (index < overlays.length && overlays[index] != null)
    {
      overlays[index] = null;
      // The whole view is repainted so the area the removed overlay covered is cleared.
      invalidate();
    }
  }

  public void invalidateOverlays()
  {
    for (int i = 0; i < overlays.length; i++)
      if (overlays[i] != null)
        overlays[i].invalidate();
  }

  public void onResize()
  {
    invalidate();
  }

  /**
   * The host moved in its parent; the view's own coordinates stay as they are.
   */
  public void onMove()
  {
  }

  /**
   * Brings what the view shows up to date; the overlays follow the view.
   */
  public void updateGUI()
  {
    for (int i = 0; i < overlays.length; i++)
      if (overlays[i] != null)
        overlays[i].updateGUI();
  }

  /**
   * Runs updateGUI once on the host's event thread, however often this is called before.
   */
  public void updateGUILater()
  {
    // Nothing is queued while the view is hidden or has no adapter, so such calls are lost rather
    // than deferred.
    if (viewAdapter != null && visible && !updateQueued)
    {
      updateQueued = true;
      viewAdapter.invokeLater(new Runnable()
      {
        public void run()
        {
          // Cleared before updateGUI runs, so a call made during the update queues a further run.
          updateQueued = false;
          updateGUI();
        }
      });
    }
  }

  public int messageBox(String text, String title, short buttons)
  {
    // 0 when there is no adapter to show the box.
    return viewAdapter != null ? viewAdapter.messageBox(text, title, buttons) : 0;
  }

  public void showError(String message)
  {
    messageBox(message, null, (short) 1);
  }

  public void showError(CellException e)
  {
    showError(e.getLocalizedMessage());
  }

  public void showError(Throwable e)
  {
    // A CellException shows its localized message; any other throwable shows its toString.
    showError(e instanceof CellException ? e.getLocalizedMessage() : e.toString());
  }

  /**
   * Detaches the view from its controller, and from its host when the host shows this view.
   */
  public void destroy()
  {
    for (int i = 0; i < overlays.length; i++)
      if (overlays[i] != null)
        overlays[i].destroy();
    // Replaced rather than emptied slot by slot, so later indexes start from no slots.
    overlays = new ModelView[0];
    viewController = null;
    // An adapter showing some other view is left to that view.
    if (viewAdapter != null && viewAdapter.getView() == this)
      viewAdapter.destroy();
  }

  protected void copyFields(BI.Copyable source, BI.CopyContext info)
  {
    super.copyFields(source, info);
    model = ((ModelView) source).model;
  }
}
