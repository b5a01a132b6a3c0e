package O;

/**
 * Region made of rectangles.
 */
public class RZ
{
  public final java.util.ArrayList<QZ> m_rects = new java.util.ArrayList<QZ>();

  public void add(QZ r)
  {
    m_rects.add(r);
  }
}
