package O;

/**
 * Rectangle given by its edges: left and top inside, right and bottom just outside.
 */
public class Rect
{
  public int left;
  public int top;
  public int right;
  public int bottom;

  public Rect()
  {
  }

  public Rect(int left, int top, int right, int bottom)
  {
    set(left, top, right, bottom);
  }

  public void set(int left, int top, int right, int bottom)
  {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public void set(Bounds r)
  {
    set(r.x, r.y, r.x + r.width, r.y + r.height);
  }

  public void copy(Rect r)
  {
    set(r.left, r.top, r.right, r.bottom);
  }

  public int getWidth()
  {
    return right - left;
  }

  public int getHeight()
  {
    return bottom - top;
  }

  public boolean ptInRect(int x, int y)
  {
    // Half-open: Rect(0, 0, 10, 10) contains (9, 9) but not (10, 10).
    return x >= left && x < right && y >= top && y < bottom;
  }

  public boolean contains(int x, int y)
  {
    return ptInRect(x, y);
  }

  // Clips this rectangle to its overlap with r; false when nothing is left.
  public boolean intersect(Rect r)
  {
    // The rectangle is changed even when the result is false, and may be left inverted.
    left = Math.max(left, r.left);
    top = Math.max(top, r.top);
    right = Math.min(right, r.right);
    bottom = Math.min(bottom, r.bottom);
    // Touching edges count as no overlap.
    return left < right && top < bottom;
  }

  // Grows each side outwards by dx and dy.
  public void inflate(int dx, int dy)
  {
    // Width grows by 2 * dx and height by 2 * dy; negative values shrink the rectangle.
    left -= dx;
    top -= dy;
    right += dx;
    bottom += dy;
  }
}
