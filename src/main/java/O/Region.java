package O;

/**
 * Region made of rectangles.
 */
public class Region
{
  public final java.util.ArrayList<Bounds> m_rects = new java.util.ArrayList<Bounds>();

  public void add(Bounds r)
  {
    // The Bounds is held, not copied; overlapping and duplicate rectangles are all kept.
    m_rects.add(r);
  }
}
