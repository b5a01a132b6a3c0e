package CI;

import java.util.ArrayList;

/**
 * The model of a scrollbar: value, extent, minimum and maximum. A subclass may keep them
 * elsewhere by overriding the getters and the _set methods. Each change is told to the
 * scrollbars showing the model, on the adapter's event thread.
 */
public class DefaultScrollbarModel
{
  protected final M.ViewAdapter adapter;
  private final ArrayList<ScrollbarWidget> scrollbars = new ArrayList<ScrollbarWidget>();
  private int value;
  private int extent;
  private int minimum;
  private int maximum;
  /**
   * Not passed on to the scrollbars; a change here refreshes nothing.
   */
  private boolean valueIsAdjusting;

  public DefaultScrollbarModel(M.ViewAdapter adapter)
  {
    this.adapter = adapter;
  }

  /**
   * Whether the model follows the thumb itself; false when its owner works the values out and
   * sets them on scrollbarChanged.
   */
  protected boolean followsThumb()
  {
    return true;
  }

  public int getValue()
  {
    return value;
  }

  public int getExtent()
  {
    return extent;
  }

  public int getMinimum()
  {
    return minimum;
  }

  public int getMaximum()
  {
    return maximum;
  }

  public boolean getValueIsAdjusting()
  {
    return valueIsAdjusting;
  }

  public void setValueIsAdjusting(boolean adjusting)
  {
    valueIsAdjusting = adjusting;
  }

  public void setValue(int newValue)
  {
    // Reads through getValue so a subclass's storage is compared. An unchanged value refreshes
    // nothing.
    if (newValue != getValue())
    {
      // The _set methods never notify. A caller that uses them directly calls changed once
      // afterwards.
      _setValue(newValue);
      changed();
    }
  }

  protected void _setValue(int newValue)
  {
    value = newValue;
  }

  protected void _setExtent(int newExtent)
  {
    extent = newExtent;
  }

  protected void _setMinimum(int newMinimum)
  {
    minimum = newMinimum;
  }

  protected void _setMaximum(int newMaximum)
  {
    maximum = newMaximum;
  }

  void addScrollbar(ScrollbarWidget scrollbar)
  {
    scrollbars.add(scrollbar);
  }

  void removeScrollbar(ScrollbarWidget scrollbar)
  {
    scrollbars.remove(scrollbar);
  }

  /**
   * Tells the scrollbars to show the model again.
   */
  public void changed()
  {
    // Loops over a copy, so a refresh may add or remove scrollbars. Each refresh reads the model
    // when it runs, so it shows the latest values.
    for (final ScrollbarWidget scrollbar : new ArrayList<ScrollbarWidget>(scrollbars))
      if (adapter != null)
        adapter.invokeLater(new Runnable()
        {
          public void run()
          {
            scrollbar.refresh();
          }
        });
      else
        scrollbar.refresh();
  }
}
