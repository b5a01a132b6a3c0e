package M;

/**
 * A controller: it takes the input of its view's host. A mouse press goes to the tracker that findMouser
 * finds under the mouse, which then gets the moves and the release. The view's overlays see each
 * event first.
 */
public class ViewController
  extends BI.TrackedObject
{
  private final ModelView view;
  private UndoAdapter undoAdapter;
  private Mouser mouser;
  /**
   * One-slot out parameter for findMouser, reused to avoid an allocation per event; it is cleared
   * after each use so it keeps no tracker.
   */
  private final Mouser[] hits = new Mouser[1];
  /**
   * Made on first use; its own tick stops it once the drag ended or the mouse is back inside the
   * client area.
   */
  private javax.swing.Timer autoScroll;

  // while a scrolling drag rests outside the client area, the view keeps scrolling this often
  private static final int AUTO_SCROLL_MS = 60;

  public ViewController(ModelView view)
  {
    this.view = view;
  }

  public ModelView getView()
  {
    return view;
  }

  public ViewAdapter getAdapter()
  {
    return view.getAdapter();
  }

  public UndoAdapter getUndoAdapter()
  {
    return undoAdapter;
  }

  public void setUndoAdapter(UndoAdapter undoAdapter)
  {
    this.undoAdapter = undoAdapter;
  }

  /**
   * After a change that cannot be undone, the edits kept so far are dropped.
   */
  public void clearUndoableEdits()
  {
    if (undoAdapter != null)
      undoAdapter.clearUndoableEdits();
  }

  /**
   * The tracker that got the last mouse press, until the release.
   */
  public Mouser getMouser()
  {
    return mouser;
  }

  /**
   * Finds the tracker under the mouse and puts it in trackers[0]: the frame of a book view, then
   * the overlays' controllers, the topmost overlay first.
   */
  protected boolean findMouser(Mouser[] trackers)
  {
    // The frame of a book view comes before any overlay.
    if (view instanceof BookView && ((BookView) view).hitFrame(this, trackers))
      return true;
    ModelView[] overlays = view.overlays;
    // Counting down asks the topmost overlay first; null and hidden overlays are skipped.
    for (int i = overlays.length; --i >= 0; )
    {
      ViewController controller = overlays[i] != null && overlays[i].isVisible() ? overlays[i].getController() : null;
      if (controller != null && controller.findMouser(trackers))
        return true;
    }
    return false;
  }

  public boolean mouseDown(CI.Widget source, int x, int y)
  {
    // Text widgets handle their own mouse input; false leaves the event unconsumed.
    if (source instanceof CI.TextWidget)
      return false;
    // A second press during a drag is swallowed, and the first tracker keeps the mouse.
    if (mouser != null)
      return true;
    hits[0] = null;
    if (!findMouser(hits))
      return false;
    Mouser tracker = hits[0];
    // findMouser may report a hit without filling the slot, so the slot is cleared before and
    // after the search.
    hits[0] = null;
    // The tracker is started and made current before down, so down already runs as the active
    // drag.
    tracker.start(x, y);
    mouser = tracker;
    // When down declines, the press ends here, unless down itself already cleared mouser or handed
    // it to another tracker.
    if (!tracker.down() && mouser == tracker)
      mouser = null;
    // The press counts as consumed even when down declined it.
    return true;
  }

  /**
   * Moves with a button down go to the tracker of the press, and scroll the view when that
   * tracker scrolls. Other moves set the cursor of the tracker under the mouse, and go to it when
   * it wants moves with the button up.
   */
  public boolean mouseMove(CI.Widget source, int x, int y)
  {
    if (source instanceof CI.TextWidget)
      return false;
    Mouser tracker = mouser;
    if (tracker != null)
    {
      tracker.track(x, y);
      tracker.move();
      // Only a tracker that is still current after move scrolls the view, because move may end the
      // drag.
      if (tracker == mouser && (tracker.isScrollX() || tracker.isScrollY()) && view instanceof BookView)
      {
        ((BookView) view).checkScroll(tracker, x, y);
        // Outside the client area no further moves may arrive, so the timer keeps scrolling.
        if (((BookView) view).isOutsideClient(x, y))
          startAutoScroll();
      }
      return true;
    }
    hits[0] = null;
    boolean hit = findMouser(hits);
    tracker = hits[0];
    hits[0] = null;
    // A hit may still leave the slot empty; that is treated like no hit.
    if (hit && tracker != null)
    {
      getAdapter().setCursor(tracker.cursor);
      // No press started this tracker, so it is started at every move before move is called.
      if (tracker.wantMovesWithMouseUp())
      {
        tracker.start(x, y);
        tracker.move();
      }
      return true;
    }
    // With no tracker under the mouse the cursor goes back to 0, and false lets the host handle
    // the event.
    getAdapter().setCursor((short) 0);
    return false;
  }

  private void startAutoScroll()
  {
    // The timer is only started from the BookView branch of mouseMove, so the casts below hold.
    if (autoScroll == null)
    {
      autoScroll = new javax.swing.Timer(AUTO_SCROLL_MS, new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          // A tick carries no mouse event, so the position comes from the adapter.
          Mouser tracker = mouser;
          int x = getAdapter().getMouseX();
          int y = getAdapter().getMouseY();
          // The timer stops once the drag is over or the mouse is back inside; the next move
          // outside starts it again.
          if (tracker != null && ((BookView) view).isOutsideClient(x, y))
          {
            ((BookView) view).checkScroll(tracker, x, y);
            tracker.move();
          }
          else
            autoScroll.stop();
        }
      });
    }
    // Repeated moves outside keep one running timer.
    if (!autoScroll.isRunning())
      autoScroll.start();
  }

  public boolean mouseUp(CI.Widget source, int x, int y)
  {
    Mouser tracker = mouser;
    if (tracker == null || source instanceof CI.TextWidget)
      return false;
    // Cleared before up, so getMouser already reports no drag while up runs.
    mouser = null;
    tracker.track(x, y);
    tracker.up();
    return true;
  }

  public boolean mouseExit(CI.Widget source)
  {
    // During a drag the tracker's cursor stays even when the mouse leaves.
    if (mouser == null && !(source instanceof CI.TextWidget))
      getAdapter().setCursor((short) 0);
    return false;
  }

  /**
   * Escape cancels a drag in progress; other keys go to the overlays' controllers.
   */
  public boolean keyPressed(CI.Widget source, int key)
  {
    if (mouser != null && key == java.awt.event.KeyEvent.VK_ESCAPE)
    {
      // The tracker gets no up call; invalidate repaints the view.
      mouser = null;
      view.invalidate();
      return true;
    }
    ModelView[] overlays = view.overlays;
    for (int i = overlays.length; --i >= 0; )
    {
      // Keys reach hidden overlays too, unlike the mouse in findMouser.
      ViewController controller = overlays[i] != null ? overlays[i].getController() : null;
      if (controller != null && controller.keyPressed(source, key))
        return true;
    }
    return false;
  }

  public boolean keyReleased(CI.Widget source, int key)
  {
    ModelView[] overlays = view.overlays;
    for (int i = overlays.length; --i >= 0; )
    {
      ViewController controller = overlays[i] != null ? overlays[i].getController() : null;
      if (controller != null && controller.keyReleased(source, key))
        return true;
    }
    return false;
  }

  public boolean keyTyped(CI.Widget source, char c)
  {
    ModelView[] overlays = view.overlays;
    for (int i = overlays.length; --i >= 0; )
    {
      ViewController controller = overlays[i] != null ? overlays[i].getController() : null;
      if (controller != null && controller.keyTyped(source, c))
        return true;
    }
    return false;
  }

  /**
   * The view is active while it or one of its text widgets owns the focus. These report the
   * event as not consumed.
   */
  public boolean focusGained(CI.Widget source)
  {
    // GUI updates are queued only when the active state changes.
    if (!view.active)
    {
      view.active = true;
      view.updateGUILater();
    }
    return false;
  }

  public boolean focusLost(CI.Widget source)
  {
    if (view.active)
    {
      view.active = false;
      // Losing the focus ends a drag the way Escape does, with no up call.
      mouser = null;
      view.updateGUILater();
    }
    return false;
  }

  /**
   * A wheel turn; delta is negative when the wheel turns toward the user. The view scrolls one
   * line per linesPerNotch share of deltaPerNotch.
   */
  public void scrollWheel(int delta, int deltaPerNotch, int linesPerNotch)
  {
    // A zero deltaPerNotch would divide by zero, so the wheel turn is ignored.
    if (view instanceof BookView && deltaPerNotch != 0)
    {
      BookView sheetView = (BookView) view;
      // Multiplying first keeps parts of a notch, and division truncates toward zero: delta -240,
      // deltaPerNotch 120, linesPerNotch 3 gives -6; delta 60 gives 1.
      int lines = delta * linesPerNotch / deltaPerNotch;
      // Each line is one step of the first vertical scrollbar, with 1 for positive counts and 0
      // for negative ones.
      for (int i = 0; i < lines; i++)
        sheetView.scrollbarChanged(sheetView.vScrollbars[0], 1);
      for (int i = 0; i > lines; i--)
        sheetView.scrollbarChanged(sheetView.vScrollbars[0], 0);
    }
  }

  protected void copyFields(BI.Copyable source, BI.CopyContext info)
  {
    super.copyFields(source, info);
    // The copy shares the source's undo adapter object.
    undoAdapter = ((ViewController) source).undoAdapter;
  }
}
