package M;

/**
 * A mouse tracker. The controller asks hit() whether the tracker is under the mouse, then calls
 * down(), move() for each move and up() on the release. owner is the controller; scrollX and scrollY say whether
 * the view scrolls in x and in y while the tracker drags past its edge.
 */
public class Mouser
{
  public ViewController owner;
  public boolean scrollX;
  public boolean scrollY;
  short cursor;
  private int startX;
  private int startY;
  /**
   * Once set, stays set until the next start, even if the mouse returns to the press point.
   */
  private boolean dragged;

  // a drag within this many pixels of the press is still a click
  private static final int CLICK_SLOP = 3;

  public Mouser(ViewController controller, short cursor, boolean scroll)
  {
    owner = controller;
    this.cursor = cursor;
    scrollX = scroll;
    scrollY = scroll;
  }

  public ModelView getView()
  {
    return owner.getView();
  }

  public int getX()
  {
    return owner.getAdapter().getMouseX();
  }

  public int getY()
  {
    return owner.getAdapter().getMouseY();
  }

  void start(int x, int y)
  {
    startX = x;
    startY = y;
    dragged = false;
  }

  void track(int x, int y)
  {
    // Only more than CLICK_SLOP pixels on either axis counts. A move of 3 stays a click; a move of
    // 4 makes a drag.
    if (Math.abs(x - startX) > CLICK_SLOP || Math.abs(y - startY) > CLICK_SLOP)
      dragged = true;
  }

  /**
   * True while the mouse has not left the press point since down().
   */
  public boolean isClick()
  {
    return !dragged;
  }

  public boolean hit()
  {
    // By default a tracker is never under the mouse.
    return false;
  }

  public boolean down()
  {
    return true;
  }

  public boolean move()
  {
    return true;
  }

  public boolean up()
  {
    return true;
  }

  public boolean wantMovesWithMouseUp()
  {
    return false;
  }

  public boolean isPopupTrigger()
  {
    return owner.getAdapter().isPopupTrigger();
  }

  public int getButton()
  {
    return owner.getAdapter().getButton();
  }

  /**
   * The cursor shown while the mouse is over this tracker or drags it.
   */
  public void setCursor(short cursor)
  {
    this.cursor = cursor;
    // The host cursor changes only while this is the controller's current tracker; otherwise the
    // cursor is just stored.
    if (owner.getMouser() == this)
      owner.getAdapter().setCursor(cursor);
  }

  public boolean isScrollX()
  {
    return scrollX;
  }

  public boolean isScrollY()
  {
    return scrollY;
  }

  /**
   * The view has moved its contents by (dx, dy) under the mouse, so the press point moves too.
   */
  public void offsetInvert(int dx, int dy)
  {
    // The press point moves with the contents, so track measures the distance from where the press
    // point now shows.
    startX += dx;
    startY += dy;
  }
}
