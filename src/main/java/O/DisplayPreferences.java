package O;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Display preferences of a group of books.
 */
public class DisplayPreferences
{
  /**
   * Keys are held weakly, so an entry is dropped once its group is unreachable elsewhere; the
   * value holds no reference back to the group.
   */
  private static final Map<BI.Group, DisplayPreferences> all = new WeakHashMap<BI.Group, DisplayPreferences>();

  private static int screen;

  private final int resolution = screenResolution();

  private DisplayPreferences()
  {
  }

  // Pixels per inch of the screen, 96 without one.
  static synchronized int screenResolution()
  {
    // A zero from the toolkit is not cached, so the toolkit is asked again on the next call.
    if (screen == 0)
      screen = GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution();
    return screen;
  }

  /**
   * Synchronized so that two threads asking for the same group get the same instance.
   */
  public static synchronized DisplayPreferences getPreferences(BI.Group group)
  {
    DisplayPreferences prefs = all.get(group);
    if (prefs == null)
      all.put(group, prefs = new DisplayPreferences());
    return prefs;
  }

  // Pixels per inch of the screen.
  public int getScreenResolutionX()
  {
    return resolution;
  }

  public int getScreenResolutionY()
  {
    return resolution;
  }
}
