package BI;

import com.mirafen.CellException;

/**
 * Ends an operation whose error the user has already been shown: error number 1, which callers
 * pass on without a message.
 */
public class N_2
  extends CellException
{
  public N_2()
  {
    super((short) 1);
  }
}
