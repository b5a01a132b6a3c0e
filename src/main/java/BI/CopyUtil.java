package BI;

/**
 * Copy helpers for fields that may hold null or an object that is not copyable.
 */
public class CopyUtil
{
  /**
   * The copy of obj in info's pass; null stays null and an object that is not copyable is shared.
   */
  public static Object getDstCopy(Object obj, CopyContext info)
  {
    // Only a TrackedObject has a copy per pass; anything else, null included, comes back as given.
    return (obj instanceof TrackedObject) ? ((TrackedObject) obj).getDstCopy(info) : obj;
  }

  /**
   * A new copy of obj; null stays null and an object that is not copyable is shared.
   */
  public static Object clone(Object obj, CopyContext info)
  {
    return (obj instanceof Copyable) ? ((Copyable) obj).clone(info) : obj;
  }
}
