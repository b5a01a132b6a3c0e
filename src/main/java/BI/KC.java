package BI;

/**
 * An array of copyable objects that begins with room for a number of them.
 */
public abstract class KC
  extends StrategyArray
{
  public KC(Class componentType, int capacity, Strategy strategy)
  {
    // The size goes to capacity first to make the room, then back to zero so the array starts
    // empty.
    this(componentType, strategy);
    setSize(capacity, true);
    setSize(0, false);
  }

  public KC(Class componentType, Strategy strategy)
  {
    super(componentType, strategy);
  }

  /**
   * The strategy of such an array.
   */
  public interface Strategy
    extends StrategyArray.Strategy
  {
  }
}
