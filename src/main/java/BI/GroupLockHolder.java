package BI;

/**
 * Gives the inner API objects the lock of one group, fixed at construction.
 */
public class GroupLockHolder
{
  private final Group group;
  
  protected GroupLockHolder(Group group)
  {
    this.group = group;
  }
  
  /**
   * Lock calls go to the Group held by the enclosing GroupLockHolder instance.
   */
  public class API
  {
    public final void getLock()
    {
      GroupLockHolder.this.group.getLock();
    }
    
    public final void releaseLock()
    {
      GroupLockHolder.this.group.releaseLock();
    }
    
    protected API() {}
  }
}
