/*
 * Hosts a view in Swing. The inner Host pane paints the view through a fresh O.DeviceContext on
 * each paint, and widgets lie over it in layers. One Events object serves the host and one serves
 * each text widget registered through addListeners. Each records the pointer state into the
 * adapter's shared fields and then passes the event to the controller, or a resize or move to the
 * view. Tool tips, popup menus, message boxes and text prompts also show on the host, and the
 * dialogs hand the keyboard back to it when they close.
 */
package II;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.text.JTextComponent;

/**
 * The Swing host of a view: a layered component that paints the view, holds its widgets and
 * turns AWT mouse, key, focus and resize events into the calls its controller and view handle.
 */
public class AwtAdapter extends M.ViewAdapter
{
  /**
   * The host is wrapped as hostWidget, so the controller can tell host events from events of a
   * text widget by the widget it is given.
   */
  private final Host host = new Host();
  private final CI.Widget hostWidget = new CI.Widget(host);
  /**
   * Holds the one listener object added to each text widget, so the same object can be found and
   * removed again; a widget is never registered twice.
   */
  private final HashMap<CI.TextWidget, Events> textListeners = new HashMap<CI.TextWidget, Events>();
  private M.ClipboardAdapter clipboardAdapter;
  /**
   * The last mouse position, button, click count and popup flag, written by track for the host and
   * for every text widget alike; the getters below read these values.
   */
  private int mouseX;
  private int mouseY;
  private int button;
  private int clickCount;
  private boolean popupTrigger;
  /**
   * Extended modifier bits from the last mouse, wheel or key event, tested by the isShiftDown,
   * isControlDown and isAltDown masks.
   */
  private int modifiers;

  public AwtAdapter()
  {
    Events events = new Events(hostWidget);
    host.addMouseListener(events);
    host.addMouseMotionListener(events);
    host.addMouseWheelListener(events);
    host.addKeyListener(events);
    host.addFocusListener(events);
    host.addComponentListener(events);
    // Registration is needed before setToolTipText has any effect: the manager only shows tips for
    // components it knows.
    ToolTipManager.sharedInstance().registerComponent(host);
  }

  public Container getContainer()
  {
    return host;
  }

  public Component getNativeComponent()
  {
    return host;
  }

  /**
   * Also takes the host out of its parent.
   */
  public void destroy()
  {
    super.destroy();
    // The parent is repainted over the host's old bounds, so the area the host covered does not
    // keep its last image.
    Container parent = host.getParent();
    if (parent != null)
    {
      Rectangle bounds = host.getBounds();
      parent.remove(host);
      parent.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
    }
  }

  public O.ViewTextLayout createTextLayout()
  {
    return new O.ViewTextLayout();
  }

  public M.ClipboardAdapter getClipboardAdapter()
  {
    // Created on first use, then reused by every later call.
    if (clipboardAdapter == null)
      clipboardAdapter = new M.ClipboardAdapter();
    return clipboardAdapter;
  }

  public O.DeviceContext getDC()
  {
    // Without a displayable host, or when getGraphics gives null, a 1×1 image's graphics stands
    // in, so callers can still measure text and get a context.
    Graphics g = host.isDisplayable() ? host.getGraphics() : null;
    if (g == null)
      g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    // the context paints on its own copy of g
    O.DeviceContext dc = new O.DeviceContext(g, palette());
    // This frees only the graphics taken here; the caller hands the context back through release,
    // which disposes it.
    g.dispose();
    return dc;
  }

  private O.Palette palette()
  {
    M.ModelView view = getView();
    return view != null ? view.getPalette() : null;
  }

  public void release(O.DeviceContext dc)
  {
    dc.dispose();
  }

  public void getBounds(O.Bounds bounds)
  {
    bounds.setBounds(host.getX(), host.getY(), host.getWidth(), host.getHeight());
  }

  public void setBounds(int x, int y, int width, int height)
  {
    host.setBounds(x, y, width, height);
  }

  public boolean isShowing()
  {
    return host.isShowing();
  }

  public void setVisible(boolean visible)
  {
    host.setVisible(visible);
  }

  public void invalidate(int x, int y, int width, int height)
  {
    host.repaint(x, y, width, height);
  }

  public boolean isRepaint()
  {
    // True while Swing's repaint manager still holds an unpainted region for the host.
    return !RepaintManager.currentManager(host).getDirtyRegion(host).isEmpty();
  }

  public void update()
  {
    RepaintManager manager = RepaintManager.currentManager(host);
    Rectangle dirty = manager.getDirtyRegion(host);
    // A host that is not showing keeps its dirty region, which a later call or a normal repaint
    // then paints.
    if (!dirty.isEmpty() && host.isShowing())
    {
      host.paintImmediately(dirty);
      // Marking the host clean after painting stops the repaint manager from painting the same
      // region a second time.
      manager.markCompletelyClean(host);
    }
  }

  public void invokeLater(Runnable runnable)
  {
    SwingUtilities.invokeLater(runnable);
  }

  public boolean isFocus()
  {
    return host.isFocusOwner();
  }

  public void requestFocus()
  {
    host.requestFocusInWindow();
  }

  public void setCursor(short cursor)
  {
    host.setCursor(Cursor.getPredefinedCursor(cursorType(cursor)));
  }

  /**
   * The AWT cursor of a tracker's cursor id.
   */
  static int cursorType(short cursor)
  {
    // Ids without a case give the default arrow, so an unknown id never reaches
    // Cursor.getPredefinedCursor, which rejects ids out of its range.
    switch (cursor)
    {
      case 12:
        // the drop-down's button
        return Cursor.HAND_CURSOR;
      case 28:
        // the fill handle
        return Cursor.CROSSHAIR_CURSOR;
      case 30:
        // a split or the tab bar's edge
        return Cursor.E_RESIZE_CURSOR;
      case 31:
        return Cursor.N_RESIZE_CURSOR;
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 13:
        // a shape's resize handles and its move: AWT's own ids
        return cursor;
      default:
        return Cursor.DEFAULT_CURSOR;
    }
  }

  public void setToolTipText(String text)
  {
    // the host stays with the tooltip manager, which shows the text once the mouse rests
    host.putClientProperty(JComponent.TOOL_TIP_TEXT_KEY, text);
  }

  public void add(Component component, int layer)
  {
    // The layer goes in as an Integer, because JLayeredPane reads an Integer constraint as the
    // layer; a plain int would pick the add overload that takes a child index.
    host.add(component, Integer.valueOf(layer));
    host.revalidate();
    host.repaint(component.getBounds());
  }

  /**
   * Takes a widget off the host; a text widget's events stop going to the controller.
   */
  public void remove(Component component)
  {
    Rectangle bounds = component.getBounds();
    host.remove(component);
    host.repaint(bounds);
    // Iterates over a copy of the keys, because removeListeners removes entries from the map;
    // removing them during a direct iteration would throw ConcurrentModificationException.
    for (CI.TextWidget widget : new ArrayList<CI.TextWidget>(textListeners.keySet()))
      if (widget.getNativeComponent() == component)
        removeListeners(widget);
  }

  public void addListeners(CI.TextWidget widget)
  {
    if (textListeners.containsKey(widget))
      return;
    // Text widgets get mouse, motion, key and focus listeners but no wheel or component listener,
    // so wheel turns and resizes over them do not reach the controller through this adapter.
    Events events = new Events(widget);
    Component c = widget.getNativeComponent();
    c.addMouseListener(events);
    c.addMouseMotionListener(events);
    c.addKeyListener(events);
    c.addFocusListener(events);
    textListeners.put(widget, events);
  }

  public void removeListeners(CI.TextWidget widget)
  {
    // Returns quietly for a widget that was never registered or was already removed.
    Events events = textListeners.remove(widget);
    if (events == null)
      return;
    Component c = widget.getNativeComponent();
    c.removeMouseListener(events);
    c.removeMouseMotionListener(events);
    c.removeKeyListener(events);
    c.removeFocusListener(events);
  }

  public int getMouseX()
  {
    return mouseX;
  }

  public int getMouseY()
  {
    return mouseY;
  }

  public int getButton()
  {
    return button;
  }

  public int getClickCount()
  {
    return clickCount;
  }

  public boolean isPopupTrigger()
  {
    return popupTrigger;
  }

  public boolean isShiftDown()
  {
    return (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;
  }

  public boolean isControlDown()
  {
    return (modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
  }

  public boolean isAltDown()
  {
    return (modifiers & InputEvent.ALT_DOWN_MASK) != 0;
  }

  // a toolkit whose Scroll Lock state stays off after the key was pressed cannot tell it (X11
  // without the key on a modifier); the controller then counts the presses itself
  private boolean scrollLockOn, scrollLockPressed;

  public boolean isScrollLock()
  {
    // The first time the toolkit reports Scroll Lock on, scrollLockOn stays set for good, and
    // later calls never throw. Example: keyPressed has seen the key, and every toolkit report so
    // far was off, so this throws.
    boolean on = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_SCROLL_LOCK);
    scrollLockOn |= on;
    if (!scrollLockOn && scrollLockPressed)
      throw new UnsupportedOperationException();
    return on;
  }

  public int getPixelsPerInch()
  {
    // A headless toolkit throws instead of giving a resolution, so 96 is used there.
    return GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution();
  }

  /**
   * Shows the host's popup menu, if it has one, at the mouse.
   */
  public boolean userClick()
  {
    return popup(null);
  }

  public boolean showPopup(CI.ContextMenu.EContext context)
  {
    // A null context shows nothing and returns false.
    return context != null && popup(context);
  }

  /**
   * The menu's items read the context it was shown for as its client property
   * CI.ContextMenu.EContext.class.
   */
  private boolean popup(CI.ContextMenu.EContext context)
  {
    JPopupMenu menu = host.getComponentPopupMenu();
    if (menu == null || !host.isShowing())
      return false;
    // From userClick the context is null, and putting null clears any context that an earlier menu
    // left behind.
    menu.putClientProperty(CI.ContextMenu.EContext.class, context);
    menu.show(host, mouseX, mouseY);
    return true;
  }

  public int messageBox(String text, String title, short buttons)
  {
    // bits pairs with names by index: Yes is 4, No 8, OK 1 and Cancel 2, and buttons always show
    // in that order, whatever order the bits are set in.
    int[] bits = {4, 8, 1, 2};
    String[] names = {"Yes", "No", "OK", "Cancel"};
    int count = 0;
    for (int bit : bits)
      if ((buttons & bit) != 0)
        count++;
    if (count == 0)
    {
      // With no known bit set, only OK is shown.
      buttons = 1;
      count = 1;
    }
    int[] shown = new int[count];
    String[] options = new String[count];
    count = 0;
    for (int i = 0; i < bits.length; i++)
      if ((buttons & bits[i]) != 0)
      {
        shown[count] = bits[i];
        options[count++] = names[i];
      }
    // A Yes or No button (mask 12) gives the question icon. Example: buttons = 6 shows Yes and
    // Cancel with the question icon, and closing the dialog returns 2. With buttons = 12, closing
    // returns 8, No being the last button.
    int choice = JOptionPane.showOptionDialog(host, text, title, JOptionPane.DEFAULT_OPTION,
        (buttons & 12) != 0 ? JOptionPane.QUESTION_MESSAGE : JOptionPane.INFORMATION_MESSAGE,
        null, options, options[0]);
    // the view takes the keys again once the dialog closes
    host.requestFocus();
    // closing the dialog counts as Cancel, or as the last button
    if (choice < 0)
      return (buttons & 2) != 0 ? 2 : shown[count - 1];
    // choice is the index of the pressed option, so shown maps it back to its bit.
    return shown[choice];
  }

  public String editText(String title, String text, int rows, int columns, int selStart, int selEnd)
  {
    JTextComponent field;
    // More than one row gives a wrapping text area in a scroll pane; otherwise a single-line field
    // is used.
    if (rows > 1)
    {
      JTextArea area = new JTextArea(text, rows, columns);
      area.setLineWrap(true);
      field = area;
    }
    else
      field = new JTextField(text, columns);
    // A range with a negative start or an end before the start selects all the text instead.
    if (selStart >= 0 && selEnd >= selStart)
      field.select(selStart, selEnd);
    else
      field.selectAll();
    JOptionPane pane = new JOptionPane(rows > 1 ? new JScrollPane(field) : field, JOptionPane.PLAIN_MESSAGE,
        JOptionPane.OK_CANCEL_OPTION);
    javax.swing.JDialog dialog = pane.createDialog(host, title);
    // the field takes the typing as soon as the dialog shows
    dialog.addWindowFocusListener(new java.awt.event.WindowAdapter()
    {
      public void windowGainedFocus(java.awt.event.WindowEvent e)
      {
        field.requestFocusInWindow();
      }
    });
    dialog.setVisible(true);
    dialog.dispose();
    host.requestFocus();
    Object answer = pane.getValue();
    // Only the OK button returns the text. Cancel, or closing the window, leaves some other value
    // and gives null.
    return answer instanceof Integer && (Integer) answer == JOptionPane.OK_OPTION ? field.getText() : null;
  }

  void track(MouseEvent e, Component source)
  {
    // positions are in the host's coordinates, also for events on its widgets
    java.awt.Point p = SwingUtilities.convertPoint(source, e.getX(), e.getY(), host);
    mouseX = p.x;
    mouseY = p.y;
    button = e.getButton();
    clickCount = e.getClickCount();
    popupTrigger = e.isPopupTrigger();
    modifiers = e.getModifiersEx();
  }

  /**
   * The layered component that shows the view; widgets lie over it by layer.
   */
  class Host extends JLayeredPane
  {
    Host()
    {
      // Opaque, so Swing does not paint the components underneath before the view paints the whole
      // area.
      setOpaque(true);
      setFocusable(true);
      // With traversal keys off, Tab and Shift+Tab reach keyPressed instead of moving the focus
      // away.
      setFocusTraversalKeysEnabled(false);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      M.ModelView view = getView();
      if (view == null)
        return;
      Rectangle clip = g.getClipBounds();
      // A missing clip means the whole host is painted.
      if (clip == null)
        clip = new Rectangle(0, 0, getWidth(), getHeight());
      O.DeviceContext dc = new O.DeviceContext(g, view.getPalette());
      try
      {
        view.paint(dc, clip.x, clip.y, clip.width, clip.height);
      }
      finally
      {
        // Disposed in finally, so a failing view paint does not leave the context open.
        dc.dispose();
      }
    }
  }

  /**
   * Turns the AWT events of the host or of a text widget into the controller's and view's calls.
   * A handled event is consumed.
   */
  class Events extends MouseAdapter implements KeyListener, FocusListener, ComponentListener
  {
    private final CI.Widget source;

    Events(CI.Widget source)
    {
      this.source = source;
    }

    public void mousePressed(MouseEvent e)
    {
      track(e, e.getComponent());
      M.ViewController controller = getController();
      // Presses on a text widget do not take the focus to the host; only presses on the host
      // itself do.
      if (source == hostWidget && !host.isFocusOwner())
      {
        host.requestFocusInWindow();
        // the view is active from the press on, so the press takes part in an edit of another view
        if (controller != null && !getView().isActive())
        {
          controller.focusGained(hostWidget);
          getView().updateGUI();
        }
      }
      // track has already turned the point into host coordinates, so the controller gets the same
      // coordinates from the host and from a widget.
      if (controller != null && controller.mouseDown(source, mouseX, mouseY))
        e.consume();
    }

    public void mouseReleased(MouseEvent e)
    {
      track(e, e.getComponent());
      M.ViewController controller = getController();
      if (controller != null && controller.mouseUp(source, mouseX, mouseY))
        e.consume();
    }

    public void mouseDragged(MouseEvent e)
    {
      mouseMoved(e);
    }

    public void mouseMoved(MouseEvent e)
    {
      track(e, e.getComponent());
      M.ViewController controller = getController();
      if (controller != null && controller.mouseMove(source, mouseX, mouseY))
        e.consume();
    }

    public void mouseExited(MouseEvent e)
    {
      M.ViewController controller = getController();
      // No track here, so the stored position stays at the last move or press.
      if (controller != null && controller.mouseExit(source))
        e.consume();
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
      // Only the modifiers are updated; the position and button stay those of the last mouse
      // event.
      modifiers = e.getModifiersEx();
      M.ViewController controller = getController();
      if (controller != null && e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
      {
        // 120 a notch, negative towards the user, as the controller counts it
        controller.scrollWheel((int) Math.round(-e.getPreciseWheelRotation() * 120), 120, Math.max(1, e.getScrollAmount()));
        e.consume();
      }
    }

    public void keyPressed(KeyEvent e)
    {
      modifiers = e.getModifiersEx();
      // Sticky: once the key has been seen, isScrollLock can tell a toolkit that does not report
      // the state.
      scrollLockPressed |= e.getKeyCode() == KeyEvent.VK_SCROLL_LOCK;
      M.ViewController controller = getController();
      if (controller != null && controller.keyPressed(source, e.getKeyCode()))
        e.consume();
    }

    public void keyReleased(KeyEvent e)
    {
      modifiers = e.getModifiersEx();
      M.ViewController controller = getController();
      if (controller != null && controller.keyReleased(source, e.getKeyCode()))
        e.consume();
    }

    public void keyTyped(KeyEvent e)
    {
      modifiers = e.getModifiersEx();
      M.ViewController controller = getController();
      if (controller != null && controller.keyTyped(source, e.getKeyChar()))
        e.consume();
    }

    public void focusGained(FocusEvent e)
    {
      M.ViewController controller = getController();
      if (controller != null)
        controller.focusGained(source);
    }

    public void focusLost(FocusEvent e)
    {
      M.ViewController controller = getController();
      if (controller != null)
        controller.focusLost(source);
    }

    public void componentResized(ComponentEvent e)
    {
      M.ModelView view = getView();
      if (view != null)
        view.onResize();
    }

    public void componentMoved(ComponentEvent e)
    {
      M.ModelView view = getView();
      if (view != null)
        view.onMove();
    }

    public void componentShown(ComponentEvent e)
    {
    }

    public void componentHidden(ComponentEvent e)
    {
    }
  }
}
