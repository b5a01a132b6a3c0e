package CI;

import javax.swing.JScrollBar;

/**
 * A scrollbar over a JScrollBar that shows a scrollbar model and tells its view of each move:
 * event 0 a line forward, 1 a line back, 2 a page forward, 3 a page back, 4 the thumb dragged
 * and 5 the thumb released.
 */
public class ScrollbarWidget extends Widget
{
  private final Bar bar;
  private final M.BookView view;
  private DefaultScrollbarModel model;
  /**
   * Moves and adjusting changes reported while the model is being shown again are ignored, so
   * showing it never feeds back into the model or the view.
   */
  private boolean refreshing;
  private boolean dragged;

  public ScrollbarWidget(M.BookView view, boolean vertical)
  {
    super(new Bar(vertical));
    bar = (Bar) component;
    bar.owner = this;
    this.view = view;
  }

  public void setScrollbarModel(DefaultScrollbarModel newModel)
  {
    if (model != null)
      model.removeScrollbar(this);
    model = newModel;
    if (model != null)
    {
      model.addScrollbar(this);
      refresh();
    }
  }

  public int getValue()
  {
    return bar.getValue();
  }

  public int getMinimum()
  {
    return bar.getMinimum();
  }

  public int getMaximum()
  {
    return bar.getMaximum();
  }

  public int getVisibleAmount()
  {
    return bar.getVisibleAmount();
  }

  public boolean getValueIsAdjusting()
  {
    return bar.getValueIsAdjusting();
  }

  /**
   * Shows the model's values again.
   */
  void refresh()
  {
    if (model == null)
      return;
    refreshing = true;
    try
    {
      int minimum = model.getMinimum();
      // The maximum is never below the minimum, and the extent stays between 0 and the range.
      int maximum = Math.max(model.getMaximum(), minimum);
      int extent = Math.max(0, Math.min(model.getExtent(), maximum - minimum));
      int value = model.getValue();
      // the thumb may sit past the model's end, as far as the extent allows
      if (value + extent > maximum)
        maximum = value + extent;
      bar.setValues(Math.max(value, minimum), extent, minimum, maximum);
      // A page step is one visible amount, and at least 1.
      bar.setBlockIncrement(Math.max(1, extent));
    }
    finally
    {
      refreshing = false;
    }
  }

  void moved(int event)
  {
    if (refreshing)
      return;
    // Remembered so that the release is told as event 5.
    if (event == 4)
      dragged = true;
    // The model takes the new value before the view is told, so the view reads it there.
    if (model != null && model.followsThumb())
      model.setValue(bar.getValue());
    view.scrollbarChanged(this, event);
  }

  void adjusting(boolean adjusting)
  {
    if (refreshing)
      return;
    if (model != null)
      model.setValueIsAdjusting(adjusting);
    if (!adjusting)
    {
      // a drag ends with the thumb's last position; a press on an arrow or the track does not
      if (dragged)
        moved(5);
      dragged = false;
      view.scrollbarReleased(this);
    }
  }

  /**
   * The Swing look and feel asks for the unit or block increment just before it moves the bar, so
   * the next move is told as a line or page step; other moves come from the thumb.
   */
  static class Bar extends JScrollBar
  {
    ScrollbarWidget owner;
    private int step = -1;

    Bar(boolean vertical)
    {
      super(vertical ? VERTICAL : HORIZONTAL);
    }

    @Override
    public int getUnitIncrement(int direction)
    {
      // Forward gives 0 and back gives 1. Only the next setValue uses the step.
      step = direction > 0 ? 0 : 1;
      return super.getUnitIncrement(direction);
    }

    @Override
    public int getBlockIncrement(int direction)
    {
      step = direction > 0 ? 2 : 3;
      return super.getBlockIncrement(direction);
    }

    @Override
    public void setValue(int value)
    {
      // With no pending step, a move while adjusting is a drag (4); any other move is told as a
      // release (5).
      int event = step >= 0 ? step : getValueIsAdjusting() ? 4 : 5;
      // Cleared before the move, so a step counts for one move only.
      step = -1;
      super.setValue(value);
      if (owner != null)
        owner.moved(event);
    }

    @Override
    public void setValueIsAdjusting(boolean adjusting)
    {
      boolean was = getValueIsAdjusting();
      super.setValueIsAdjusting(adjusting);
      // Only real changes are told.
      if (owner != null && was != adjusting)
        owner.adjusting(adjusting);
    }
  }
}
