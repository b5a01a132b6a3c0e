package M;

import BI.Group;

import O.DeviceContext;

import com.mirafen.CellException;

import java.awt.Component;
import java.util.ArrayList;

/**
 * A view of a book with a frame around its client area: two vertical scrollbars at the right
 * (vScrollbars, the second below a horizontal split) and a bar at the bottom with the sheet tabs and two
 * horizontal scrollbars (hScrollbars, the second right of a vertical split). The tab model tells what the
 * frame shows. needsLayout is set while the layout must be redone.
 */
public class BookView
  extends ModelView
{
  /**
   * What the frame shows and does: the tabs, the scrollbars and the split of the client area.
   */
  public interface TabModel
  {
    int getCurrentTab();

    int getTabCount();

    boolean isTabHidden(int tab);

    boolean getTabText(int tab, BI.TextBuffer text);

    O.TabIcon getTabIcon(int tab);

    boolean isTabSelected(int tab);

    void setFirstShownTab(int tab);

    int getFirstShownTab();

    void setTabSelected(int tab, boolean select);

    boolean isShowVScrollbar();

    boolean isShowHScrollbar();

    boolean isShowSplitters();

    boolean isActiveSplitters();

    boolean isShowNewTab();

    boolean isDraggableTabs();

    O.Point getClientSplit();

    void setClientSplit(int x, int y);

    void setCurrentTab(int tab);

    double getTabRatio();

    void setTabRatio(double ratio);

    short getShowTabs();
  }

  // thickness of a scrollbar and of the tab bar, in pixels
  static final int BAR = 16;
  // width of each of the two tab scroll buttons
  static final int TAB_BUTTON = 14;
  // length of a split box at the start of a scrollbar
  static final int SPLIT_BOX = 7;
  // distance from a split line or the tab bar's edge within which the mouse grabs it
  static final int GRAB = 3;
  // palette indexes of the frame's colours: window text, window, button face, button text
  static final int PEN_TEXT = 64;
  static final int FILL_TAB = 65;
  static final int FILL_BACK = 66;
  static final int FILL_ARROW = 71;
  // cursors of the frame's trackers
  static final short CURSOR_SPLIT_X = 30;
  static final short CURSOR_SPLIT_Y = 31;

  public boolean needsLayout = true;
  public CI.ScrollbarWidget[] vScrollbars = new CI.ScrollbarWidget[2];
  public CI.ScrollbarWidget[] hScrollbars = new CI.ScrollbarWidget[2];

  private TabModel tabModel;
  private boolean repaint;
  private O.TextFont tabFont;
  // right edge of each tab from the first shown one, for the last painted tab bar
  private int[] tabRight = new int[0];
  private final ArrayList<Component> floating = new ArrayList<Component>();
  private FrameTracker frameTracker;

  // the frame as the last layout placed it
  private final O.Bounds outer = new O.Bounds();
  private final O.Bounds client = new O.Bounds();
  private final O.Bounds tabBar = new O.Bounds();
  private final O.Bounds corner = new O.Bounds();
  private final O.Bounds newTab = new O.Bounds();

  public BookView(Object model, ViewAdapter adapter)
  {
    super(model, adapter);
    vScrollbars[0] = new CI.ScrollbarWidget(this, true);
    vScrollbars[1] = new CI.ScrollbarWidget(this, true);
    hScrollbars[0] = new CI.ScrollbarWidget(this, false);
    hScrollbars[1] = new CI.ScrollbarWidget(this, false);
    if (adapter != null)
      for (int i = 0; i < 2; i++)
      {
        adapter.add(vScrollbars[i].getNativeComponent(), 1);
        adapter.add(hScrollbars[i].getNativeComponent(), 1);
      }
  }

  /**
   * A copy has no scrollbars of its own.
   */
  protected BookView(BookView source, BI.CopyContext info)
  {
    super(source, info);
  }

  public Group getGroup()
  {
    Object model = getModel();
    return model instanceof R.Book ? ((R.Book) model).getGroup() : super.getGroup();
  }

  public TabModel getTabModel()
  {
    return tabModel;
  }

  public void setTabModel(TabModel tabModel)
  {
    this.tabModel = tabModel;
    invalidateLayout();
  }

  /**
   * Makes the platform parts of this view.
   */
  protected PlatformPartFactory createPartFactory()
  {
    return new PlatformPartFactory();
  }

  public void setController(ViewController controller)
  {
    super.setController(controller);
    frameTracker = controller != null ? new FrameTracker(controller) : null;
  }

  // the frame's tracker under the mouse, for the controller
  boolean hitFrame(ViewController controller, Mouser[] trackers)
  {
    if (frameTracker != null && frameTracker.owner == controller && frameTracker.hit())
    {
      trackers[0] = frameTracker;
      return true;
    }
    return false;
  }

  public boolean isRepaint()
  {
    return repaint;
  }

  /**
   * Turns painting on or off; turning it on repaints the whole view.
   */
  public void setRepaint(boolean repaint)
  {
    if (this.repaint != repaint)
    {
      this.repaint = repaint;
      if (repaint)
        invalidate();
    }
  }

  /**
   * Paints what is invalidated now.
   */
  public void updateView()
  {
    if (viewAdapter != null && repaint)
      viewAdapter.update();
  }

  public void updateGUI()
  {
    checkLayout();
    super.updateGUI();
  }

  public boolean isBorder()
  {
    return true;
  }

  /**
   * The space that the top, left, right and bottom edges keep out of the client area.
   */
  protected void getEdgeOffsets(O.Rect offset)
  {
    offset.set(0, 0, 0, 0);
  }

  /**
   * Paints the drawing layer through the given pane painter inside clip, as printing does.
   */
  protected void paintDrawings(O.DeviceContext dc, S.ClientPainter painter, O.Rect clip)
  {
    for (int i = 0; i < overlays.length; i++)
      if (overlays[i] instanceof S.DrawingView && overlays[i].isVisible())
        ((S.DrawingView) overlays[i]).paint(dc, painter, clip);
  }

  /**
   * The view's rectangle inside its border.
   */
  public void getOuterRect(O.Bounds rect)
  {
    if (viewAdapter != null)
      viewAdapter.getBounds(rect);
    rect.setBounds(0, 0, viewAdapter != null ? rect.width : 0, viewAdapter != null ? rect.height : 0);
    if (isBorder())
      rect.grow(-1, -1);
    if (rect.width < 0)
      rect.width = 0;
    if (rect.height < 0)
      rect.height = 0;
  }

  /**
   * The rectangle the view shows its contents in: inside the border and the edges that getEdgeOffsets(offset)
   * keeps, left of the vertical scrollbars and above the tab bar.
   */
  public void getClientRect(O.Bounds rect)
  {
    getOuterRect(rect);
    O.Rect offset = new O.Rect();
    getEdgeOffsets(offset);
    rect.x += offset.left;
    rect.y += offset.top;
    rect.width -= offset.left + offset.right + (isShowV() ? BAR : 0);
    rect.height -= offset.top + offset.bottom + (isShowBottomBar() ? BAR : 0);
    if (rect.width < 0)
      rect.width = 0;
    if (rect.height < 0)
      rect.height = 0;
  }

  private boolean isShowV()
  {
    return tabModel != null && tabModel.isShowVScrollbar();
  }

  private boolean isShowH()
  {
    return tabModel != null && tabModel.isShowHScrollbar();
  }

  private boolean isShowTabs()
  {
    return tabModel != null && tabModel.getShowTabs() != 0;
  }

  private boolean isShowBottomBar()
  {
    return isShowTabs() || isShowH();
  }

  // the split point in view coordinates; 0 on an axis that is not split
  private O.Point getSplit()
  {
    O.Point split = tabModel != null && tabModel.getTabCount() > 0 ? tabModel.getClientSplit() : null;
    if (split == null)
      split = new O.Point();
    if (split.x <= client.x || split.x >= client.right())
      split.x = 0;
    if (split.y <= client.y || split.y >= client.bottom())
      split.y = 0;
    return split;
  }

  public void invalidateLayout()
  {
    needsLayout = true;
    invalidate();
    updateGUILater();
  }

  public void checkLayout()
  {
    if (needsLayout)
      layoutView();
  }

  /**
   * Places the scrollbars and the tab bar around the client area.
   */
  public void layoutView()
  {
    needsLayout = false;
    O.Bounds oldOuter = new O.Bounds();
    O.Bounds oldClient = new O.Bounds();
    oldOuter.copy(outer);
    oldClient.copy(client);
    getOuterRect(outer);
    getClientRect(client);
    boolean showV = isShowV();
    boolean showH = isShowH();
    boolean showTabs = isShowTabs();
    boolean splitBoxes = tabModel != null && tabModel.isShowSplitters();
    O.Point split = getSplit();
    int barTop = outer.bottom() - BAR;
    int barRight = outer.right() - (showV ? BAR : 0);
    int barWidth = barRight - outer.x;
    int tabsWidth = 0;

    if (showTabs)
    {
      tabsWidth = showH ? (int) (barWidth * tabModel.getTabRatio()) : barWidth;
      tabsWidth = Math.max(0, Math.min(tabsWidth, barWidth));
    }
    if (isShowBottomBar())
      tabBar.setBounds(outer.x, barTop, tabsWidth, BAR);
    else
      tabBar.setBounds(outer.x, barTop, 0, 0);

    int vTop = client.y + (splitBoxes ? SPLIT_BOX : 0);
    if (split.y > 0)
    {
      place(vScrollbars[0], showV, barRight, vTop, BAR, split.y - vTop);
      place(vScrollbars[1], showV, barRight, split.y, BAR, client.bottom() - split.y);
    }
    else
    {
      place(vScrollbars[0], showV, barRight, vTop, BAR, client.bottom() - vTop);
      place(vScrollbars[1], false, 0, 0, 0, 0);
    }

    int hLeft = outer.x + tabsWidth;
    int hRight = barRight - (splitBoxes ? SPLIT_BOX : 0);
    if (split.x > hLeft && split.x < hRight)
    {
      place(hScrollbars[0], showH, hLeft, barTop, split.x - hLeft, BAR);
      place(hScrollbars[1], showH, split.x, barTop, hRight - split.x, BAR);
    }
    else if (split.x > 0 && split.x < hRight)
    {
      // no room left of the split: the bar scrolls the right panes
      place(hScrollbars[0], false, 0, 0, 0, 0);
      place(hScrollbars[1], showH, hLeft, barTop, hRight - hLeft, BAR);
    }
    else
    {
      place(hScrollbars[0], showH, hLeft, barTop, hRight - hLeft, BAR);
      place(hScrollbars[1], false, 0, 0, 0, 0);
    }
    corner.setBounds(barRight, barTop, showV && isShowBottomBar() ? BAR : 0, isShowBottomBar() ? BAR : 0);
    invalidateCheckScroll();
    if (!same(oldOuter, outer) || !same(oldClient, client))
      invalidate();
    else
      invalidate(tabBar);
  }

  private static boolean same(O.Bounds a, O.Bounds b)
  {
    return a.x == b.x && a.y == b.y && a.width == b.width && a.height == b.height;
  }

  // whether a point is outside the client area, where a drag scrolls the view
  boolean isOutsideClient(int x, int y)
  {
    return !contains(client, x, y);
  }

  private static void place(CI.ScrollbarWidget scrollbar, boolean show, int x, int y, int width, int height)
  {
    if (scrollbar == null)
      return;
    show &= width > 0 && height > 0;
    scrollbar.setVisible(show);
    if (show)
      scrollbar.setBounds(x, y, width, height);
  }

  /**
   * The host's size changed; the frame is laid out again at once, so the client area is current
   * when a subclass reads it.
   */
  public void onResize()
  {
    invalidateLayout();
    checkLayout();
  }

  /**
   * Repaints the tab bar.
   */
  public void invalidateTabView()
  {
    invalidate(tabBar);
  }

  /**
   * The tabs' names or number changed.
   */
  public void invalidateTabs()
  {
    tabRight = new int[0];
    invalidateTabView();
  }

  /**
   * Scrolls the tab bar so that the tab is shown in full.
   */
  public void ensureVisibleTab(int tab)
  {
    if (tabModel == null)
      return;
    int count = tabModel.getTabCount();
    if (tab >= count)
      tab = count - 1;
    if (tab < 0)
      return;
    int first = tabModel.getFirstShownTab();
    if (tab < first)
      first = tab;
    else
    {
      int room = tabBar.width - 2 * TAB_BUTTON;
      // moves the first shown tab forward until the tabs from it up to tab fit
      while (first < tab && tabsWidth(first, tab) > room)
        first++;
    }
    if (first != tabModel.getFirstShownTab())
    {
      tabModel.setFirstShownTab(first);
      invalidateTabView();
    }
  }

  private int tabsWidth(int first, int last)
  {
    int width = 0;
    BI.TextBuffer text = new BI.TextBuffer();
    DeviceContext dc = getDC();
    if (dc != null)
      dc.setFont(getTabFont());
    try
    {
      for (int i = first; i <= last; i++)
        if (!tabModel.isTabHidden(i))
        {
          text.clear();
          tabModel.getTabText(i, text);
          width += tabWidth(dc, text);
        }
    }
    finally
    {
      release(dc);
    }
    return width;
  }

  // the tab's width: its text measured in dc, or from the font's size without a drawing context,
  // plus the slanted edges
  private int tabWidth(DeviceContext dc, BI.TextBuffer text)
  {
    int width = 0;
    if (dc != null)
      for (int i = 0; i < text.length(); i++)
        width += dc.getTextWidth(text.charAt(i));
    else
      width = text.length() * getTabFont().m_nHeight * (viewAdapter != null ? viewAdapter.getPixelsPerInch() : 96) / 2880;
    return width + 16;
  }

  private O.TextFont getTabFont()
  {
    if (tabFont == null)
    {
      tabFont = viewAdapter != null ? new O.TextFont(viewAdapter) : new O.TextFont(getGroup());
      tabFont.setFont(160, tabFont.m_name, false, false);
    }
    return tabFont;
  }

  // the tab at x in the tab bar, -2 for the scroll-back button, -3 for the scroll-forward button,
  // -4 for the new-tab button, -1 for none
  private int tabAt(int x, int y)
  {
    if (tabModel == null || !contains(tabBar, x, y))
      return -1;
    if (x < tabBar.x + TAB_BUTTON)
      return -2;
    if (x < tabBar.x + 2 * TAB_BUTTON)
      return -3;
    int first = tabModel.getFirstShownTab();
    for (int i = 0; i < tabRight.length; i++)
      if (x < tabRight[i])
        return first + i;
    if (newTab.width > 0 && x >= newTab.x && x < newTab.right())
      return -4;
    return -1;
  }

  private static boolean contains(O.Bounds rect, int x, int y)
  {
    return x >= rect.x && y >= rect.y && x < rect.right() && y < rect.bottom();
  }

  public O.Bounds getSplittableRect()
  {
    O.Bounds rect = new O.Bounds();
    rect.copy(client);
    return rect;
  }

  /**
   * Keeps a split point inside the splittable rectangle.
   */
  public void snapToGrid(O.Point point)
  {
    O.Bounds rect = getSplittableRect();
    point.x = Math.max(rect.x, Math.min(point.x, rect.right()));
    point.y = Math.max(rect.y, Math.min(point.y, rect.bottom()));
  }

  /**
   * Splits the client area in the middle along the axes asked for.
   */
  public void autoSplit(boolean splitRows, boolean splitCols) throws CellException
  {
    if (tabModel != null)
    {
      O.Point split = getSplit();
      O.Point point = new O.Point();
      point.set(splitCols ? client.x + client.width / 2 : split.x, splitRows ? client.y + client.height / 2 : split.y);
      snapToGrid(point);
      tabModel.setClientSplit(splitCols ? point.x : split.x, splitRows ? point.y : split.y);
      invalidateLayout();
    }
  }

  /**
   * The axes scroll freely here; a subclass that caches which axes may scroll drops the cache.
   */
  public void invalidateCheckScroll()
  {
  }

  /**
   * Scrolls while a tracker that scrolls drags past an edge of the client area.
   */
  public void checkScroll(Mouser mouser, int x, int y)
  {
    if (mouser.isScrollX())
    {
      if (x < client.x)
        scrollbarChanged(hScrollbars[0], 1);
      else if (x >= client.right())
        scrollbarChanged(hScrollbars[0], 0);
    }
    if (mouser.isScrollY())
    {
      if (y < client.y)
        scrollbarChanged(vScrollbars[0], 1);
      else if (y >= client.bottom())
        scrollbarChanged(vScrollbars[0], 0);
    }
  }

  /**
   * A scrollbar moved; the contents it scrolls are repainted.
   */
  public void scrollbarChanged(CI.ScrollbarWidget scrollbar, int event)
  {
    invalidate(client);
  }

  public void scrollbarReleased(CI.ScrollbarWidget scrollbar)
  {
    updateGUILater();
  }

  /**
   * The contents of a pane moved by (dx, dy) inside rgn; the components floating over them move
   * with them.
   */
  protected void paneContentsMoved(int pane, int dx, int dy, O.Rect rgn)
  {
    for (int i = 0; i < floating.size(); i++)
    {
      Component c = floating.get(i);
      if (c.getX() >= rgn.left && c.getY() >= rgn.top && c.getX() < rgn.right && c.getY() < rgn.bottom)
        c.setLocation(c.getX() + dx, c.getY() + dy);
    }
  }

  /**
   * Adds a child view's host; over says it floats over the client area.
   */
  public void add(ModelView child, boolean over)
  {
    if (viewAdapter != null && child.getAdapter() != null)
      add(child.getAdapter().getNativeComponent(), over, over ? 3 : 0);
  }

  public void add(Component component, boolean over, int layer)
  {
    if (viewAdapter == null)
      return;
    viewAdapter.add(component, layer);
    if (over)
    {
      floating.add(component);
      invalidate(client);
    }
  }

  public void remove(Component component, boolean over)
  {
    if (viewAdapter == null)
      return;
    viewAdapter.remove(component);
    if (floating.remove(component) || over)
      invalidate(client);
  }

  /**
   * Overlays are made for the screen as they are needed; a subclass makes them before printing.
   */
  public void createOverlaysForPrinter()
  {
  }

  public void throwSXException(short code) throws CellException
  {
    throw new CellException(code);
  }

  /**
   * Paints the frame, then the overlays inside the client area.
   */
  public void paint(DeviceContext dc, int x, int y, int width, int height)
  {
    checkLayout();
    if (isShowBottomBar() || isShowV())
    {
      dc.setPen(PEN_TEXT);
      dc.setFill(FILL_BACK);
      if (corner.width > 0)
        dc.fillRect(corner.x, corner.y, corner.width, corner.height);
      if (tabBar.width > 0)
        paintTabs(dc);
    }
    if (tabModel != null && tabModel.isShowSplitters())
    {
      dc.setFill(FILL_BACK);
      if (isShowV())
        dc.paintChildButton(outer.right() - BAR, client.y, BAR, SPLIT_BOX, false);
      if (isShowH())
        dc.paintChildButton(outer.right() - (isShowV() ? BAR : 0) - SPLIT_BOX, client.bottom(), SPLIT_BOX, BAR, false);
    }
    if (isBorder())
    {
      dc.setPen(PEN_TEXT);
      O.Bounds bounds = new O.Bounds();
      getOuterRect(bounds);
      dc.polyLine(new int[] {bounds.x - 1, bounds.right(), bounds.right(), bounds.x - 1, bounds.x - 1},
                  new int[] {bounds.y - 1, bounds.y - 1, bounds.bottom(), bounds.bottom(), bounds.y - 1}, 5);
    }
    O.Rect clip = new O.Rect();
    clip.set(client);
    dc.saveClip(clip);
    super.paint(dc, x, y, width, height);
    dc.restoreClip();
  }

  private void paintTabs(DeviceContext dc)
  {
    int top = tabBar.y;
    int bottom = tabBar.bottom() - 1;
    dc.fillRect(tabBar.x, tabBar.y, tabBar.width, tabBar.height);
    for (int b = 0; b < 2; b++)
    {
      int left = tabBar.x + b * TAB_BUTTON;
      dc.paintChildButton(left, top, TAB_BUTTON, BAR, false);
      int mid = top + BAR / 2;
      int tip = b == 0 ? left + 4 : left + TAB_BUTTON - 5;
      int base = b == 0 ? left + TAB_BUTTON - 5 : left + 4;
      dc.setFill(FILL_ARROW);
      dc.fillPolygon(new int[] {tip, base, base}, new int[] {mid, mid - 4, mid + 4}, 3);
    }
    int count = tabModel.getTabCount();
    int first = Math.max(0, Math.min(tabModel.getFirstShownTab(), count - 1));
    int[] rights = new int[Math.max(0, count - first)];
    int x = tabBar.x + 2 * TAB_BUTTON;
    int end = tabBar.right();
    int current = tabModel.getCurrentTab();
    BI.TextBuffer text = new BI.TextBuffer();
    O.Bounds textBox = new O.Bounds();
    dc.setFont(getTabFont());
    for (int i = first; i < count; i++)
    {
      if (!tabModel.isTabHidden(i) && x < end)
      {
        text.clear();
        tabModel.getTabText(i, text);
        int w = tabWidth(dc, text);
        dc.setPen(PEN_TEXT);
        dc.setFill(tabModel.isTabSelected(i) || i == current ? FILL_TAB : FILL_BACK);
        int[] xs = {x, x + w, x + w - 4, x + 4};
        int[] ys = {top, top, bottom, bottom};
        dc.fillPolygon(xs, ys, 4);
        dc.polyLine(new int[] {x, x + 4, x + w - 4, x + w}, new int[] {top, bottom, bottom, top}, 4);
        textBox.setBounds(x + 6, top + 1, w - 12, BAR - 2);
        dc.drawText(text, textBox, 0);
        x += w;
      }
      rights[i - first] = x;
    }
    tabRight = rights;
    newTab.setBounds(x, top, 0, BAR);
    if (tabModel.isShowNewTab() && viewController instanceof EditController && x < end)
    {
      text.clear();
      text.append(((EditController) viewController).getNewTabText());
      newTab.width = Math.min(tabWidth(dc, text), end - x);
      dc.setFill(FILL_BACK);
      dc.polyLine(new int[] {x, x + 4, x + newTab.width - 4, x + newTab.width},
                  new int[] {top, bottom, bottom, top}, 4);
      textBox.setBounds(x + 6, top + 1, newTab.width - 12, BAR - 2);
      dc.drawText(text, textBox, 0);
    }
  }

  public void destroy()
  {
    if (viewAdapter != null)
      for (int i = 0; i < 2; i++)
      {
        if (vScrollbars[i] != null)
          viewAdapter.remove(vScrollbars[i].getNativeComponent());
        if (hScrollbars[i] != null)
          viewAdapter.remove(hScrollbars[i].getNativeComponent());
      }
    floating.clear();
    frameTracker = null;
    super.destroy();
  }

  protected void copyFields(BI.Copyable source, BI.CopyContext info)
  {
    super.copyFields(source, info);
    BookView view = (BookView) source;
    tabModel = tabModel != null ? tabModel : view.tabModel;
    needsLayout = true;
  }

  /**
   * Drags on the frame: a tab press selects tabs, a drag moves or copies them, a double click
   * renames one; a drag of a split line or of the tab bar's right edge moves it.
   */
  class FrameTracker
    extends Mouser
  {
    // 0 tab, 1 split line x, 2 split line y, 3 tab bar edge, 4 split box of the rows, 5 split box
    // of the columns
    private int what;
    private int tab;
    private int dropTab;

    FrameTracker(ViewController controller)
    {
      super(controller, (short) 0, false);
    }

    public boolean hit()
    {
      if (tabModel == null)
        return false;
      int x = getX();
      int y = getY();
      if (isShowTabs() && isShowH() && Math.abs(x - tabBar.right()) <= GRAB && y >= tabBar.y && y < tabBar.bottom())
        return grab(3, CURSOR_SPLIT_X);
      if (tabAt(x, y) != -1)
        return grab(0, (short) 0);
      if (!tabModel.isActiveSplitters() && !tabModel.isShowSplitters())
        return false;
      O.Point split = getSplit();
      if (tabModel.isShowSplitters() && isShowV() && x >= outer.right() - BAR && y >= client.y && y < client.y + SPLIT_BOX)
        return grab(4, CURSOR_SPLIT_Y);
      int boxRight = outer.right() - (isShowV() ? BAR : 0);
      if (tabModel.isShowSplitters() && isShowH() && y >= outer.bottom() - BAR && x >= boxRight - SPLIT_BOX && x < boxRight)
        return grab(5, CURSOR_SPLIT_X);
      if (tabModel.isActiveSplitters())
      {
        if (split.x > 0 && Math.abs(x - split.x) <= GRAB && y >= client.y && y < client.bottom())
          return grab(1, CURSOR_SPLIT_X);
        if (split.y > 0 && Math.abs(y - split.y) <= GRAB && x >= client.x && x < client.right())
          return grab(2, CURSOR_SPLIT_Y);
      }
      return false;
    }

    private boolean grab(int what, short cursor)
    {
      this.what = what;
      setCursor(cursor);
      return true;
    }

    public boolean down()
    {
      if (what != 0)
      {
        if (what >= 4 && owner.getAdapter().getClickCount() > 1)
        {
          try
          {
            autoSplit(what == 4, what == 5);
          }
          catch (CellException e)
          {
            showError(e);
          }
          return false;
        }
        return true;
      }
      if (isPopupTrigger())
      {
        if (!(owner instanceof EditController) || !owner.getAdapter().showPopup(((EditController) owner).getTabMenuContext()))
          owner.getAdapter().userClick();
        return false;
      }
      tab = dropTab = tabAt(getX(), getY());
      if (tab == -4)
      {
        ((EditController) owner).onNewTab();
        invalidateTabs();
        return false;
      }
      if (tab == -2 || tab == -3)
      {
        int first = tabModel.getFirstShownTab() + (tab == -2 ? -1 : 1);
        if (first >= 0 && first < tabModel.getTabCount())
        {
          tabModel.setFirstShownTab(first);
          invalidateTabView();
        }
        return false;
      }
      if (tab < 0)
        return false;
      EditController editor = owner instanceof EditController ? (EditController) owner : null;
      if (owner.getAdapter().getClickCount() > 1 && editor != null)
      {
        editor.onDblClickTab(tab);
        return false;
      }
      if (owner.getAdapter().isControlDown())
        tabModel.setTabSelected(tab, !tabModel.isTabSelected(tab) || tab == tabModel.getCurrentTab());
      else if (owner.getAdapter().isShiftDown())
      {
        int current = tabModel.getCurrentTab();
        for (int i = Math.min(current, tab); i <= Math.max(current, tab); i++)
          tabModel.setTabSelected(i, true);
      }
      else if (tab != tabModel.getCurrentTab())
        tabModel.setCurrentTab(tab);
      invalidateTabView();
      return true;
    }

    public boolean move()
    {
      int x = getX();
      int y = getY();
      switch (what)
      {
      case 0:
        if (!isClick() && tabModel.isDraggableTabs())
        {
          int at = tabAt(x, tabBar.y);
          // dropped on a tab right of the dragged one the sheets go after it, past the last tab to the end
          if (at >= 0)
            dropTab = at > tab ? at + 1 : at;
          else if (x >= tabBar.x + 2 * TAB_BUTTON)
            dropTab = tabModel.getTabCount();
        }
        return true;
      case 3:
        int width = outer.right() - (isShowV() ? BAR : 0) - outer.x;
        if (width > 0)
        {
          tabModel.setTabRatio(Math.max(0.0, Math.min(1.0, (x - outer.x) / (double) width)));
          invalidateLayout();
        }
        return true;
      default:
        boolean columns = what == 1 || what == 5;
        O.Point split = getSplit();
        O.Point point = new O.Point();
        point.set(columns ? x : split.x, columns ? split.y : y);
        snapToGrid(point);
        tabModel.setClientSplit(columns ? point.x : split.x, columns ? split.y : point.y);
        invalidateLayout();
        return true;
      }
    }

    public boolean up()
    {
      if (what == 0)
      {
        if (tab >= 0 && dropTab >= 0 && dropTab != tab && !isClick() && tabModel.isDraggableTabs()
            && owner instanceof EditController)
        {
          if (owner.getAdapter().isControlDown())
            ((EditController) owner).onCopyTabs(dropTab);
          else
            ((EditController) owner).onMoveTabs(dropTab);
          invalidateTabs();
        }
        return true;
      }
      return move();
    }
  }
}
