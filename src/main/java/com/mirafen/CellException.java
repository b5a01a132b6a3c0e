package com.mirafen;

import BI.AF;

/**
 * A checked error whose message is the text of its error type.
 */
public class CellException
  extends Exception
{
  private final EType type;
  private final short number;
  
  public CellException(EType paramEType)
  {
    this.type = paramEType;
    this.number = 0;
  }
  
  /**
   * An error known by its old error number alone; its message is that number.
   */
  public CellException(short paramShort)
  {
    this.type = null;
    this.number = paramShort;
  }
  
  public String getMessage()
  {
    return this.type != null ? this.type.toString() : "Error " + this.number;
  }
  
  public String getLocalizedMessage()
  {
    return this.type != null ? this.type.toLocalizedString() : getMessage();
  }
  
  /**
   * An error type: a code in a text bundle.
   */
  public static class EType
    extends AF
  {
    public EType(Class paramClass, int paramInt)
    {
      super(paramClass, paramInt);
    }
    
    /**
     * paramShort is the type's old error number, the one CellException(short) takes; nothing
     * reads it from the type.
     */
    public EType(Class paramClass, int paramInt, short paramShort)
    {
      super(paramClass, paramInt);
    }
  }
}
