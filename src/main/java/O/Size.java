package O;

/**
 * Size: width cx and height cy.
 */
public class Size
{
  /**
   * A new size is 0 by 0.
   */
  public int cx;
  public int cy;

  public void set(int cx, int cy)
  {
    this.cx = cx;
    this.cy = cy;
  }
}
