package M;

/**
 * Joins a view and its controller to the component that hosts them: bounds, drawing context,
 * focus, the state of the current input event, the clipboard, the user interface locale and
 * text editing. II.AwtAdapter is the Swing host.
 */
public abstract class ViewAdapter
{
  private ModelView view;
  private ViewController controller;

  /**
   * From now on the host's events go to controller and its paints to view.
   */
  public void init(ModelView view, ViewController controller)
  {
    // From here getView, getGroup and getUILocale work; both fields are replaced on each init.
    this.view = view;
    this.controller = controller;
  }

  /**
   * Parts the host from its view and controller.
   */
  public void destroy()
  {
    // After this getView and getController return null, and getGroup and getUILocale throw
    // NullPointerException.
    view = null;
    controller = null;
  }

  public ModelView getView()
  {
    return view;
  }

  public ViewController getController()
  {
    return controller;
  }

  /**
   * Reads the view, so it needs init to have run and destroy not to have run yet.
   */
  public BI.Group getGroup()
  {
    return view.getGroup();
  }

  public int getUILocale()
  {
    return getGroup().getUILocale();
  }

  /**
   * The host component.
   */
  public abstract java.awt.Component getNativeComponent();

  public abstract ClipboardAdapter getClipboardAdapter();

  public abstract O.ViewTextLayout createTextLayout();

  /**
   * Each context got here is given back through release.
   */
  public abstract O.DeviceContext getDC();

  public abstract void release(O.DeviceContext dc);

  public abstract void getBounds(O.Bounds bounds);

  public abstract void setBounds(int x, int y, int width, int height);

  public abstract boolean isShowing();

  public abstract void setVisible(boolean visible);

  /**
   * The area then waits to be painted: isRepaint reports it until update paints it.
   */
  public abstract void invalidate(int x, int y, int width, int height);

  /**
   * Whether an invalidated area waits to be painted.
   */
  public abstract boolean isRepaint();

  /**
   * Paints what is invalidated now.
   */
  public abstract void update();

  public abstract void invokeLater(Runnable runnable);

  public abstract boolean isFocus();

  public abstract void requestFocus();

  /**
   * ViewController passes 0 when no tracker is under the mouse or the mouse has left.
   */
  public abstract void setCursor(short cursor);

  /**
   * Text shown while the mouse rests on the host; null for none.
   */
  public abstract void setToolTipText(String text);

  public abstract void add(java.awt.Component component, int layer);

  public abstract void remove(java.awt.Component component);

  public abstract void addListeners(CI.TextWidget widget);

  public abstract void removeListeners(CI.TextWidget widget);

  /**
   * ViewController's auto-scroll timer reads the mouse position between events too.
   */
  public abstract int getMouseX();

  public abstract int getMouseY();

  public abstract int getButton();

  public abstract int getClickCount();

  public abstract boolean isPopupTrigger();

  public abstract boolean isShiftDown();

  public abstract boolean isControlDown();

  public abstract boolean isAltDown();

  /**
   * Throws UnsupportedOperationException where the host cannot tell.
   */
  public abstract boolean isScrollLock();

  public abstract int getPixelsPerInch();

  /**
   * A click that no tracker took, such as a popup trigger; true if the host handled it.
   */
  public abstract boolean userClick();

  /**
   * Shows the host's context menu for context at the mouse; true if one was shown. A null
   * context has no menu.
   */
  public abstract boolean showPopup(CI.ContextMenu.EContext context);

  /**
   * buttons are bits: 1 OK, 2 Cancel, 4 Yes, 8 No. Returns the bit of the button pressed.
   */
  public abstract int messageBox(String text, String title, short buttons);

  /**
   * Lets the user edit text in a dialog of rows by columns, with selStart to selEnd selected;
   * null when cancelled.
   */
  public abstract String editText(String title, String text, int rows, int columns, int selStart, int selEnd);
}
