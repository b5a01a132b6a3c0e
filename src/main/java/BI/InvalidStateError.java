/*
 * IllegalStateException whose message texts come from its EType, here always eGeneric since no
 * shown member changes it; the nested EType ties a class to an integer code.
 */
package BI;

public class InvalidStateError
  extends IllegalStateException
{
  public static final EType eGeneric = new EType(CF.class, 1073741832);
  private EType type = eGeneric;
  
  public String getMessage()
  {
    return this.type.toString();
  }
  
  public String getLocalizedMessage()
  {
    return this.type.toLocalizedString();
  }
  
  public static class EType
    extends TypedConstant
  {
    public EType() {}
    
    public EType(Class bundle, int code)
    {
      super(bundle, code);
    }
  }
}
