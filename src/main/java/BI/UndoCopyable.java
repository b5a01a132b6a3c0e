package BI;

/**
 * An object whose copy made for an undo save is handed back on the undo's rollback.
 */
public interface UndoCopyable
{
  /**
   * Copies an array's objects into a copy of the array: new instances filled by copy, or the same
   * objects for a shallow copy; the copy keeps the source's size.
   */
  public static class ArrayStrategy
    implements StrategyArray.Strategy
  {
    public StrategyArray.Strategy getInstanceCopy()
    {
      return this;
    }

    public int pickSize(int ownSize, int otherSize, CopyContext info)
    {
      // The clone always takes the source's length, whatever its own was.
      return otherSize;
    }

    public void deepNewInstance(Object[] obj, Object[] clone, int objLen, StrategyArray dg, int cloneLen, CopyContext info)
    {
      // Null entries stay null; any other entry must be an InstanceCopyable.
      for (int i = 0; i < Math.min(objLen, cloneLen); i++)
        clone[i] = obj[i] == null ? null : ((InstanceCopyable) obj[i]).newInstance(info);
    }

    public void deepCopy(Object[] obj, Object[] clone, int objLen, StrategyArray dg, int cloneLen, CopyContext info)
    {
      // Only slots filled on both sides are copied into, so a null source entry stays null.
      for (int i = 0; i < Math.min(objLen, cloneLen); i++)
        if (obj[i] != null && clone[i] != null)
          ((Copyable) clone[i]).copy((Copyable) obj[i], info);
    }

    public void shallowCopy(Object[] obj, Object[] clone, int objLen, StrategyArray dg, int cloneLen, CopyContext info)
    {
      System.arraycopy(obj, 0, clone, 0, Math.min(objLen, cloneLen));
    }
  }
}
