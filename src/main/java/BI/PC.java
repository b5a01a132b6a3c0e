/*
 * A CellException subclass whose constructor only passes its error type on.
 */
package BI;

import com.mirafen.CellException;

public class PC
  extends CellException
{
  public PC(CellException.EType type)
  {
    super(type);
  }
}
