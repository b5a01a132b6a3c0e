/*
 * A cell exception that adds nothing to CellException beyond taking its type.
 */
package BI;

import com.mirafen.CellException;

public class TC
  extends CellException
{
  public TC(CellException.EType type)
  {
    super(type);
  }
}
