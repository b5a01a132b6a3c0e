package S;

/**
 * A drawing context that paints nowhere and only measures, for a group of books when no
 * component context is at hand.
 */
public class MeasuringContext
  extends O.DeviceContext
{
  public MeasuringContext(BI.Group group)
  {
    // The group is not kept, so every instance is alike whatever group it gets.
    super();
  }
}
