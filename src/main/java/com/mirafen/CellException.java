package com.mirafen;

import BI.TypedConstant;

/**
 * A checked error whose message is the text of its error type.
 */
public class CellException
  extends Exception
{
  private final EType type;
  private final short number;
  
  public CellException(EType type)
  {
    this.type = type;
    // With a type given, getError reads the type's number, not this field.
    this.number = 0;
  }
  
  /**
   * An error known by its old error number alone; its message is that number.
   */
  public CellException(short number)
  {
    this.type = null;
    this.number = number;
  }
  
  /**
   * An error that another exception caused; its message is that exception's.
   */
  public CellException(Exception cause)
  {
    super(cause);
    this.type = null;
    this.number = 0;
  }
  
  /**
   * The old error number: the one given, or that of the error type.
   */
  public short getError()
  {
    // The type wins over the stored number.
    return this.type != null ? this.type.number : this.number;
  }
  
  public String getMessage()
  {
    // With a cause and no type, the message is the cause's toString.
    if (this.type == null && getCause() != null)
      return getCause().toString();
    // A number alone gives "Error 7" for 7.
    return this.type != null ? this.type.toString() : "Error " + this.number;
  }
  
  public String getLocalizedMessage()
  {
    // Only a type has localized text; otherwise this is getMessage.
    return this.type != null ? this.type.toLocalizedString() : getMessage();
  }
  
  /**
   * An error type: a code in a text bundle.
   */
  public static class EType
    extends TypedConstant
  {
    final short number;
    
    public EType(Class bundle, int code)
    {
      super(bundle, code);
      // A type made without a number gives 0 from getError.
      this.number = 0;
    }
    
    /**
     * number is the type's old error number, the one CellException(short) takes.
     */
    public EType(Class bundle, int code, short number)
    {
      super(bundle, code);
      this.number = number;
    }
  }
}
