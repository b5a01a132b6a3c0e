package BI;

/**
 * A growable array of copyable objects whose copy follows a strategy: the strategy picks the
 * copy's size and makes the copies of the elements, or shares them.
 */
public abstract class StrategyArray
  extends ObjectArray
{
  protected final Strategy m_strategy;

  protected StrategyArray(Class componentType, Strategy strategy)
  {
    super(componentType);
    // m_strategy is final, so an array keeps the strategy it was made with.
    this.m_strategy = strategy;
  }

  /**
   * How the elements of an array go into its copy.
   */
  public interface Strategy
  {
    /** The strategy for a copy of the array. */
    Strategy getInstanceCopy();

    int pickSize(int ownSize, int otherSize, CopyContext info);

    /** Puts new empty objects into clone for the objects of obj. */
    void deepNewInstance(Object[] obj, Object[] clone, int objLen, StrategyArray dg, int cloneLen, CopyContext info);

    /** Fills the objects of clone from those of obj. */
    void deepCopy(Object[] obj, Object[] clone, int objLen, StrategyArray dg, int cloneLen, CopyContext info);

    /** Puts the objects of obj themselves into clone. */
    void shallowCopy(Object[] obj, Object[] clone, int objLen, StrategyArray dg, int cloneLen, CopyContext info);
  }

  public InstanceCopyable newInstance(CopyContext info)
  {
    // The copy starts empty; none of this array's contents go into it here.
    return newEmptyArray(info);
  }

  /**
   * An empty array of this kind, ready to be filled by copy.
   */
  protected abstract InstanceCopyable newEmptyArray(CopyContext info);
}
