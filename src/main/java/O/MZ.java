package O;

/**
 * Collections that hand out their items through a released iterator.
 */
public class MZ
{
  /**
   * Walks a snapshot of items: next() steps to the following item and tells whether there is one,
   * get() gives the current item, release() drops the snapshot.
   */
  public static class Iterator
  {
    private Object[] items;
    private int index = -1;

    public Iterator(java.util.Collection<?> items)
    {
      // The collection is copied into an array here, so later changes to it are not seen.
      this.items = items.toArray();
    }

    public boolean next()
    {
      // After release() this returns false instead of failing.
      if (items == null || index + 1 >= items.length)
        return false;
      index++;
      return true;
    }

    /**
     * Valid only after next() has returned true; index -1 before that, or null items after
     * release(), makes this throw.
     */
    public Object get()
    {
      return items[index];
    }

    public void release()
    {
      items = null;
      index = -1;
    }
  }
}
