package BI;

import com.mirafen.CellException;

public class D_2
  extends CellException
{
  public static final EType eGeneric = new EType(CF.class, 1073741827);
  public static final EType eInvalidPassword = new EType(CF.class, 1073741898, (short)64);
  public static final EType eEncryptionUnavailable = new EType(CF.class, 1073741904, (short)70);
  
  /**
   * Callers that need eInvalidPassword or eEncryptionUnavailable pass it to the one-argument
   * constructor.
   */
  public D_2()
  {
    this(eGeneric);
  }
  
  public D_2(EType type)
  {
    super(type);
  }
}
