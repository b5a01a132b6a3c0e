package BI;

/**
 * Holder of the array strategy for arrays whose objects their copies share unless told otherwise.
 */
public class CJ
{
  /**
   * As UndoCopyable.ArrayStrategy, but a deep copy shares the objects while sharesObjects() is true.
   */
  public static class ArrayStrategy
    extends UndoCopyable.ArrayStrategy
  {
    /** Whether copies of the array share its objects. */
    protected boolean sharesObjects()
    {
      // A subclass returning false gets the deep copying of UndoCopyable.ArrayStrategy.
      return true;
    }

    public void deepNewInstance(Object[] obj, Object[] clone, int objLen, StrategyArray dg, int cloneLen, CopyContext info)
    {
      // While sharing, a deep new instance is only a shallow copy, so the clone holds the same
      // objects.
      if (sharesObjects())
        shallowCopy(obj, clone, objLen, dg, cloneLen, info);
      else
        super.deepNewInstance(obj, clone, objLen, dg, cloneLen, info);
    }

    public void deepCopy(Object[] obj, Object[] clone, int objLen, StrategyArray dg, int cloneLen, CopyContext info)
    {
      // While sharing, deepCopy does nothing, and the clone keeps the references it has.
      if (!sharesObjects())
        super.deepCopy(obj, clone, objLen, dg, cloneLen, info);
    }
  }
}
