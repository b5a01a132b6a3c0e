package O;

/**
 * Rectangle given by its origin and size.
 */
public class Bounds
{
  public int x;
  public int y;
  public int width;
  public int height;

  public Bounds()
  {
  }

  public Bounds(int x, int y, int width, int height)
  {
    setBounds(x, y, width, height);
  }

  public int right()
  {
    // Right and bottom lie just outside the rectangle, as contains shows with its < test.
    return x + width;
  }

  public int bottom()
  {
    return y + height;
  }

  public void clear()
  {
    x = y = width = height = 0;
  }

  public void copy(Bounds r)
  {
    setBounds(r.x, r.y, r.width, r.height);
  }

  public void setBounds(Bounds r)
  {
    copy(r);
  }

  public void setBounds(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public void translate(int dx, int dy)
  {
    x += dx;
    y += dy;
  }

  // Grows each side outwards by dx and dy (inwards when negative).
  public void grow(int dx, int dy)
  {
    // Example: (10, 10, 20, 20).grow(2, 3) gives (8, 7, 24, 26).
    x -= dx;
    y -= dy;
    width += 2 * dx;
    height += 2 * dy;
  }

  public boolean contains(int px, int py)
  {
    return px >= x && px < x + width && py >= y && py < y + height;
  }

  public boolean intersects(Bounds r)
  {
    // A rectangle with zero or negative width or height never intersects, not even one that
    // encloses it.
    return width > 0 && height > 0 && r.width > 0 && r.height > 0
      && r.x < x + width && x < r.x + r.width && r.y < y + height && y < r.y + r.height;
  }

  // Clips this rectangle to its overlap with r; false, and this cleared, when they do not overlap.
  public boolean intersection(Bounds r)
  {
    if (!intersects(r))
    {
      clear();
      return false;
    }
    // The far edges are taken before x and y are overwritten.
    int x2 = Math.min(x + width, r.x + r.width);
    int y2 = Math.min(y + height, r.y + r.height);
    x = Math.max(x, r.x);
    y = Math.max(y, r.y);
    width = x2 - x;
    height = y2 - y;
    return true;
  }
}
