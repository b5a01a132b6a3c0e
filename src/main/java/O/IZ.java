package O;

/**
 * Point.
 */
public class IZ
{
  public int x;
  public int y;

  public IZ()
  {
  }

  public IZ(int x, int y)
  {
    set(x, y);
  }

  public void set(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
}
