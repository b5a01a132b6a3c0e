/*
 * Wraps an AWT component and forwards focus, bounds, visibility and preferred size calls to it, so
 * callers work with the widget rather than the component.
 */
package CI;

import java.awt.Component;
import java.awt.Dimension;

/**
 * A widget: the native component it stands for, its focus, bounds and preferred size.
 */
public class Widget
{
  protected final Component component;

  public Widget(Component component)
  {
    this.component = component;
  }

  public Component getNativeComponent()
  {
    return component;
  }

  public void requestFocus()
  {
    // requestFocusInWindow asks for focus only within the window that already has it.
    component.requestFocusInWindow();
  }

  public boolean isFocus()
  {
    return component.isFocusOwner();
  }

  public void setBounds(int x, int y, int width, int height)
  {
    component.setBounds(x, y, width, height);
  }

  public void setVisible(boolean visible)
  {
    component.setVisible(visible);
  }

  public Dimension getPreferredSize()
  {
    return component.getPreferredSize();
  }
}
