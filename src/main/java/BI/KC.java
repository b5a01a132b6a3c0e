package BI;

/**
 * An array of copyable objects that begins with room for a number of them.
 */
public abstract class KC
  extends QD
{
  public KC(Class paramClass, int paramInt, Strategy strategy)
  {
    this(paramClass, strategy);
    setSize(paramInt, true);
    setSize(0, false);
  }

  public KC(Class paramClass, Strategy strategy)
  {
    super(paramClass, strategy);
  }

  /**
   * The strategy of such an array.
   */
  public interface Strategy
    extends QD.Strategy
  {
  }
}
