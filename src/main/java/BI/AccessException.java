/*
 * Exception for access failures, typed by one of three EType constants; the no-argument
 * constructor falls back to the generic type.
 */
package BI;

import com.mirafen.CellException;

public class AccessException
  extends CellException
{
  public static final EType eGeneric = new EType(CF.class, 1073741827);
  public static final EType eInvalidPassword = new EType(CF.class, 1073741898, (short)64);
  public static final EType eEncryptionUnavailable = new EType(CF.class, 1073741904, (short)70);
  
  public AccessException()
  {
    this(eGeneric);
  }
  
  public AccessException(EType type)
  {
    super(type);
  }
}
