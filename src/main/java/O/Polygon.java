/*
 * Polygon whose corners are the first npoints entries of two coordinate arrays, kept by reference;
 * getBounds scans them for the enclosing box, and translate shifts them in place.
 */
package O;

/**
 * Polygon given by the corners npoints of xpoints and ypoints.
 */
public class Polygon
{
  int[] xpoints;
  int[] ypoints;
  int npoints;

  public Polygon(int[] xpoints, int[] ypoints, int npoints)
  {
    this.xpoints = xpoints;
    this.ypoints = ypoints;
    this.npoints = npoints;
  }

  public Bounds getBounds()
  {
    Bounds r = new Bounds();
    if (npoints == 0)
      return r;
    int x1 = xpoints[0], y1 = ypoints[0], x2 = x1, y2 = y1;
    for (int i = 1; i < npoints; i++)
    {
      x1 = Math.min(x1, xpoints[i]);
      x2 = Math.max(x2, xpoints[i]);
      y1 = Math.min(y1, ypoints[i]);
      y2 = Math.max(y2, ypoints[i]);
    }
    // Width is the span, so corners at x 2 and 7 give x 2, width 5.
    r.setBounds(x1, y1, x2 - x1, y2 - y1);
    return r;
  }

  public void translate(int dx, int dy)
  {
    for (int i = 0; i < npoints; i++)
    {
      xpoints[i] += dx;
      ypoints[i] += dy;
    }
  }
}
