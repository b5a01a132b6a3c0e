package BI;

import com.mirafen.CellException;

/**
 * Ends an operation whose error the user has already been shown: error number 1, which callers
 * pass on without a message.
 */
public class ErrorShownException
  extends CellException
{
  public ErrorShownException()
  {
    // The cast picks the CellException constructor that takes a short error number.
    super((short) 1);
  }
}
