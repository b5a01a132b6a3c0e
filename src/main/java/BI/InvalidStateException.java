package BI;

import com.mirafen.CellException;

/**
 * Thrown when an operation is not valid for the object in its current state, such as a series
 * formula a chart of that type does not use.
 */
public class InvalidStateException
  extends CellException
{
  public static final EType eGeneric = new EType(CF.class, 1073741832);
  
  public InvalidStateException()
  {
    // With no type given, the generic state error is used.
    this(eGeneric);
  }
  
  public InvalidStateException(EType type)
  {
    super(type);
  }
}
