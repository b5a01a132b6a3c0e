package BI;

public class WrappedInternalError
  extends InternalError
{
  private Throwable cause;
  
  public WrappedInternalError(Throwable paramThrowable)
  {
    this.cause = paramThrowable;
    // initCause may run only once per throwable, so nothing else may set the cause.
    initCause(paramThrowable);
  }
  
  public Throwable getCause()
  {
    return this.cause;
  }
}
