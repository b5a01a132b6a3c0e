package M;

import com.mirafen.CellException;

/**
 * The controller of an editing view: it adds the modifier and scroll-lock state of the input
 * event being handled, undo edits and the error codes of the view's operations.
 */
public class EditController
  extends ViewController
{
  /**
   * Toggled by this controller's Scroll Lock presses; read only where the host cannot report the
   * state.
   */
  private boolean scrollLock;

  public EditController(ModelView view)
  {
    super(view);
  }

  public boolean isShiftDown()
  {
    return getAdapter().isShiftDown();
  }

  public boolean isControlDown()
  {
    return getAdapter().isControlDown();
  }

  public boolean isAltDown()
  {
    return getAdapter().isAltDown();
  }

  /**
   * The host's Scroll Lock state, or the state toggled by this controller's Scroll Lock presses
   * where the host cannot tell.
   */
  public boolean isScrollLock()
  {
    try
    {
      return getAdapter().isScrollLock();
    }
    catch (UnsupportedOperationException e)
    {
      return scrollLock;
    }
  }

  public boolean keyPressed(CI.Widget source, int key)
  {
    // The toggle comes before the base class handles the key, so isScrollLock already gives the
    // new state there.
    if (key == java.awt.event.KeyEvent.VK_SCROLL_LOCK)
      scrollLock = !scrollLock;
    return super.keyPressed(source, key);
  }

  public boolean wantsUndoableEdit()
  {
    UndoAdapter undo = getUndoAdapter();
    return undo != null && undo.wantsUndoableEdit();
  }

  /**
   * Hands a finished edit to the undo hook; without one the edit is released.
   */
  public void fireUndoableEdit(UndoableEdit edit)
  {
    // A null edit has nothing to hand on or release.
    if (edit == null)
      return;
    UndoAdapter undo = getUndoAdapter();
    // The hook is asked again when the edit is fired. An edit the hook no longer wants is released
    // rather than kept.
    if (undo != null && undo.wantsUndoableEdit())
      undo.fireUndoableEdit(edit);
    else
      edit.die();
  }

  /**
   * A double click on a sheet tab makes it the current one; a book's controller renames it.
   */
  protected void onDblClickTab(int tabIndex)
  {
    // Only a book view with a tab model reacts; any other view ignores the double click.
    if (getView() instanceof BookView && ((BookView) getView()).getTabModel() != null)
      ((BookView) getView()).getTabModel().setCurrentTab(tabIndex);
  }

  /**
   * The selected tabs were dragged before the tab insertAt; a book's controller moves its sheets.
   */
  protected void onMoveTabs(int insertAt)
  {
  }

  /**
   * The selected tabs were dragged with Control down; a book's controller copies its sheets
   * before the tab insertAt.
   */
  protected void onCopyTabs(int insertAt)
  {
  }

  /**
   * The new-tab button was pressed; a book's controller adds a sheet.
   */
  protected void onNewTab()
  {
  }

  /**
   * The text of the new-tab button.
   */
  protected String getNewTabText()
  {
    return "+";
  }

  /**
   * The context of the menu of the sheet tabs.
   */
  protected CI.ContextMenu.EContext getTabMenuContext()
  {
    // No menu context unless a subclass gives one.
    return null;
  }

  /**
   * Throws the error of the given old error number.
   */
  public void throwSXException(short code) throws CellException
  {
    throw new CellException(code);
  }
}
