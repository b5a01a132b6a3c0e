/*
 * InternalError wrapping another Throwable, kept in its own field and also passed to initCause.
 */
package BI;

public class WrappedInternalError
  extends InternalError
{
  private Throwable cause;
  
  public WrappedInternalError(Throwable cause)
  {
    this.cause = cause;
    initCause(cause);
  }
  
  public Throwable getCause()
  {
    return this.cause;
  }
}
