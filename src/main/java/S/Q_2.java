package S;

/**
 * A drawing context that paints nowhere and only measures, for a group of books when no
 * component context is at hand.
 */
public class Q_2
  extends O.DeviceContext
{
  public Q_2(BI.CC group)
  {
    super();
  }
}
