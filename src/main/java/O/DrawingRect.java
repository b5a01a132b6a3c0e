package O;

/**
 * Rectangle given by its edges, in drawing units (pixels or model units of an anchor).
 */
public class DrawingRect
{
  public int left;
  public int top;
  public int right;
  public int bottom;

  /**
   * Each value is cast to int, so a long outside the int range keeps only its low 32 bits.
   */
  public void set(long left, long top, long right, long bottom)
  {
    this.left = (int) left;
    this.top = (int) top;
    this.right = (int) right;
    this.bottom = (int) bottom;
  }

  /**
   * right and bottom are x + width and y + height.
   */
  public void set(Bounds r)
  {
    set(r.x, r.y, r.x + r.width, r.y + r.height);
  }

  public int getWidth()
  {
    return right - left;
  }

  public int getHeight()
  {
    return bottom - top;
  }
}
