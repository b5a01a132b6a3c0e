package BI;

public class EB
{
  private final Group c;
  
  protected EB(Group group)
  {
    this.c = group;
  }
  
  /**
   * Lock calls go to the Group held by the enclosing EB instance.
   */
  public class API
  {
    public final void getLock()
    {
      EB.this.c.getLock();
    }
    
    public final void releaseLock()
    {
      EB.this.c.releaseLock();
    }
    
    protected API() {}
  }
}
