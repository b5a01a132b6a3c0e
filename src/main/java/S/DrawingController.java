/*
 * Turns mouse presses and keys on a drawing view into shape edits. findMouser picks a tracker for
 * each press: an InsertMouser while a form control waits to be drawn, otherwise a ShapeMouser for
 * a handle or shape body, unless a form control's own view takes the press. Each change runs under
 * the view's lock inside a DrawingEdit from beginEdit, and endEdit closes it and hands it to an
 * undo adapter or discards it.
 */
package S;

/**
 * The controller of a drawing view: a press on a shape selects it (Shift adds or removes it), a
 * drag moves it, a drag on a handle of a selected shape resizes it, a double click edits the text
 * of a text box; Delete removes the selected shapes and Escape drops the selection. While the
 * drawing has a form control to draw (R.FormControlDrawingAPI.drawFormControl), a drag inserts it. Insertions, moves,
 * resizes and deletes are undoable.
 */
public class DrawingController
  extends M.ViewController
{
  private final ClientController m_client;   // the controller of the client view (R.SheetController)

  public DrawingController(ClientController client, DrawingView view)
  {
    super(view);
    m_client = client;
  }

  DrawingView getDrawingView()
  {
    return (DrawingView) getView();
  }

  /**
   * A handle of a selected shape, else a form control's own tracker, else a shape, under the mouse
   * gets a tracker.
   */
  protected boolean findMouser(M.Mouser[] trackers)
  {
    DrawingView view = getDrawingView();
    int x = getAdapter().getMouseX();
    int y = getAdapter().getMouseY();
    O.Rect bounds = new O.Rect();
    Drawing drawing = view.getDrawing();
    // The drawing mode wins over any hit: while it is set, every press inserts, even on an
    // existing shape.
    if (drawing != null && drawing.getAPI() instanceof R.FormControlDrawingAPI && ((R.SheetDrawing.API) drawing.getAPI()).getDrawingModeFormControl() != null)
    {
      trackers[0] = new InsertMouser(drawing);
      return true;
    }
    Shape[] shape = new Shape[1];
    // Handles are tested before bodies; a handle below zero means none, and then hitShape supplies
    // the shape and its pixel bounds.
    int handle = view.hitHandle(x, y, shape, bounds);
    if (handle < 0 && (shape[0] = view.hitShape(x, y, bounds)) == null)
      return false;
    // Only a body hit on an embedded shape asks its view; a control that tracks its own parts
    // fills trackers itself.
    ShapeView control = handle < 0 && shape[0] instanceof EmbeddedShape ? view.getShapeView((EmbeddedShape) shape[0]) : null;
    if (control != null && control.hitControl(trackers))
      return true;
    // A shape that forbids selection lets the press fall through; a handle hit skips this test,
    // though down still makes it.
    if (handle < 0 && !shape[0].isAllowSelection())
      return false;
    trackers[0] = new ShapeMouser(shape[0], handle, bounds);
    return true;
  }

  public boolean keyPressed(CI.Widget source, int key)
  {
    DrawingView view = getDrawingView();
    ShapeSelection selection = view.getSelection();
    if (getMouser() == null && selection != null && selection.getCount() > 0)
    {
      switch (key)
      {
        case java.awt.event.KeyEvent.VK_DELETE:
          deleteSelection(view, selection);
          return true;
        case java.awt.event.KeyEvent.VK_ESCAPE:
          view.invalidateSelection();
          selection.clear();
          view.getClientView().updateGUILater();
          return true;
      }
    }
    return super.keyPressed(source, key);
  }

  private void deleteSelection(DrawingView view, ShapeSelection selection)
  {
    Drawing drawing = view.getDrawing();
    if (drawing == null)
      return;
    view.getLock();
    try
    {
      DrawingEdit edit = beginEdit(view, drawing);
      for (int i = selection.getCount(); --i >= 0; )
      {
        Shape shape = selection.getShape(i);
        // Shapes of another drawing are left alone; a text box being edited is closed without
        // commit first, so the editor never writes into a removed shape.
        if (shape.m_dg == drawing)
        {
          if (shape.m_ct != null && m_client.isEditTextbox(shape.m_ct))
            m_client.endEditTextbox(false);
          drawing.deleteShape(shape);
        }
      }
      selection.clear();
      endEdit(edit);
    }
    finally
    {
      view.releaseLock();
    }
    view.getClientView().updateGUILater();
  }

  private DrawingEdit beginEdit(DrawingView view, Drawing drawing)
  {
    // A standalone DrawingEdit takes its before state in its constructor, so beginEdit must come
    // before the change.
    DrawingUndo undo = view.getClientView().getUndoableObject();
    return undo != null ? undo.beginEdit(drawing) : new DrawingEdit(drawing.m_dgg, drawing);
  }

  private void endEdit(DrawingEdit edit)
  {
    // end takes the after state; an edit no undo adapter wants dies at once, releasing its undo
    // client.
    edit.end();
    // the edits join those of the client view's controller
    M.UndoAdapter undo = getUndoAdapter() != null ? getUndoAdapter() : ((M.ViewController) m_client).getUndoAdapter();
    if (undo != null && undo.wantsUndoableEdit())
      undo.fireUndoableEdit(edit);
    else
      edit.die();
  }

  /**
   * Moves a shape, or with a handle resizes it, following the mouse from the press.
   */
  class ShapeMouser
    extends M.Mouser
  {
    private final Shape shape;
    private final int handle;
    private final O.Rect start = new O.Rect();
    private final O.Rect bounds = new O.Rect();
    private ClientPainter painter;
    private int pressX;
    private int pressY;
    /**
     * Stays null until the first real move, which is how up tells a click from a drag.
     */
    private DrawingEdit edit;

    ShapeMouser(Shape shape, int handle, O.Rect bounds)
    {
      super(DrawingController.this, cursorOf(handle), getDrawingView().getClientView().isScrollable());
      this.shape = shape;
      this.handle = handle;
      start.copy(bounds);
    }

    public boolean down()
    {
      DrawingView view = getDrawingView();
      ClientView client = view.getClientView();
      ShapeSelection selection = view.getSelection();
      if (selection == null || !shape.isAllowSelection())
        return false;
      try
      {
        client.checkAllowSelection(shape, (short) 0);
      }
      catch (BI.AccessException e)
      {
        return false;
      }
      // A text box edit of another shape is committed before the selection changes; editing this
      // shape's own text goes on.
      if (m_client.isEditTextbox() && (shape.m_ct == null || !m_client.isEditTextbox(shape.m_ct)))
        m_client.endEditTextbox(true);
      view.invalidateSelection();
      // Shift toggles the shape; a plain press on an unselected shape replaces the selection, on a
      // selected one leaves it as is.
      if (getAdapter().isShiftDown())
      {
        if (selection.contains(shape))
          selection.remove(shape);
        else
          selection.add(shape);
      }
      else if (!selection.contains(shape))
      {
        selection.clear();
        selection.add(shape);
      }
      view.invalidateSelection();
      client.setActivePane(client.getPane(getX(), getY()));
      client.updateGUILater();
      // A double click on a shape with text opens the editor over its press bounds and declines
      // the drag.
      if (getAdapter().getClickCount() == 2 && shape.m_ct != null)
      {
        m_client.startEditTextbox(shape.m_ct, start);
        return false;
      }
      painter = view.getPainterAt(getX(), getY());
      pressX = getX();
      pressY = getY();
      // Dragging goes on only over a painter and while the shape is selected, so a Shift press
      // that removed it stops here.
      return painter != null && selection.contains(shape);
    }

    public boolean move()
    {
      int dx = getX() - pressX;
      int dy = getY() - pressY;
      // Inside the click tolerance nothing moves until an edit exists; after that small moves
      // still apply, so the shape can return to its start.
      if (isClick() && edit == null)
        return true;
      bounds.copy(start);
      if (handle < 0)
      {
        bounds.set(start.left + dx, start.top + dy, start.right + dx, start.bottom + dy);
      }
      else
      {
        // Handles run clockwise from 0 at top left to 7 at left; handle 4 with dx 10 and dy 5
        // moves right by 10 and bottom by 5.
        int h = handle;
        if (h == 0 || h == 6 || h == 7)
          bounds.left += dx;
        if (h == 2 || h == 3 || h == 4)
          bounds.right += dx;
        if (h == 0 || h == 1 || h == 2)
          bounds.top += dy;
        if (h == 4 || h == 5 || h == 6)
          bounds.bottom += dy;
      }
      painter.snapToGrid(bounds);
      DrawingView view = getDrawingView();
      view.getLock();
      try
      {
        if (edit == null)
          edit = beginEdit(view, shape.m_dg);
        // Min and max keep the anchor ordered when a drag crosses the opposite edge: left 100
        // dragged 30 past right 120 gives 120 to 130.
        shape.setClientAnchor(painter.getClientAnchor(shape.m_anchor,
          Math.min(bounds.left, bounds.right), Math.min(bounds.top, bounds.bottom),
          Math.max(bounds.left, bounds.right), Math.max(bounds.top, bounds.bottom)));
      }
      finally
      {
        view.releaseLock();
      }
      if (shape.m_ct != null && m_client.isEditTextbox(shape.m_ct))
        m_client.setEditTextboxBounds(bounds);
      return true;
    }

    public boolean up()
    {
      if (edit == null && isClick() && shape.m_cd != null)
        m_client.notifyObjClicked(shape.m_cd.getGRObject());
      if (edit != null)
      {
        shape.m_dg.setModified();
        endEdit(edit);
        edit = null;
        getDrawingView().getClientView().updateGUILater();
      }
      return true;
    }
  }

  /**
   * Draws the form control of the drawing's mode over the rectangle dragged, then leaves the mode.
   */
  class InsertMouser
    extends M.Mouser
  {
    private final Drawing drawing;
    private ClientPainter painter;
    private int pressX;
    private int pressY;

    InsertMouser(Drawing drawing)
    {
      super(DrawingController.this, (short) java.awt.Cursor.CROSSHAIR_CURSOR, false);
      this.drawing = drawing;
    }

    public boolean down()
    {
      painter = getDrawingView().getPainterAt(getX(), getY());
      pressX = getX();
      pressY = getY();
      return painter != null;
    }

    public boolean move()
    {
      return true;
    }

    public boolean up()
    {
      R.SheetDrawing.API api = (R.SheetDrawing.API) drawing.getAPI();
      DrawingView view = getDrawingView();
      O.Rect bounds = new O.Rect();
      bounds.set(Math.min(pressX, getX()), Math.min(pressY, getY()), Math.max(pressX, getX()), Math.max(pressY, getY()));
      painter.snapToGrid(bounds);
      view.getLock();
      // The edit starts before the try so the catch can discard it when BI.AccessException refuses
      // the new shape.
      DrawingEdit edit = beginEdit(view, drawing);
      try
      {
        short type = api.getDrawingModeFormControl().getValue();
        ClientAnchor anchor = painter.getClientAnchor(null, bounds.left, bounds.top, bounds.right, bounds.bottom);
        // The client view makes the control when it can; for types it does not make, the sheet
        // drawing adds the form control itself.
        EmbeddedShape control = view.getClientView().newFormControl(type, anchor);
        if (control != null)
        {
          drawing.getClient().checkAllowNewShapes();
          drawing.addShape(control);
        }
        else
          ((R.SheetDrawing) drawing).addFormControl(type, anchor);
        endEdit(edit);
      }
      catch (BI.AccessException e)
      {
        edit.die();
      }
      finally
      {
        // The mode is cleared whether or not the insertion worked, so the next press selects
        // again.
        api.drawFormControl(null);
        view.releaseLock();
      }
      view.getClientView().updateGUILater();
      return true;
    }
  }

  /**
   * java.awt.Cursor kinds: move for the shape, the resize cursor of each handle.
   */
  static short cursorOf(int handle)
  {
    switch (handle)
    {
      case 0: return java.awt.Cursor.NW_RESIZE_CURSOR;
      case 1: return java.awt.Cursor.N_RESIZE_CURSOR;
      case 2: return java.awt.Cursor.NE_RESIZE_CURSOR;
      case 3: return java.awt.Cursor.E_RESIZE_CURSOR;
      case 4: return java.awt.Cursor.SE_RESIZE_CURSOR;
      case 5: return java.awt.Cursor.S_RESIZE_CURSOR;
      case 6: return java.awt.Cursor.SW_RESIZE_CURSOR;
      case 7: return java.awt.Cursor.W_RESIZE_CURSOR;
      default: return java.awt.Cursor.MOVE_CURSOR;
    }
  }
}
