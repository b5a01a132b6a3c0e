package BI;

public class LocalizedClasses
{
  /**
   * A new instance of the class made for the locale: the class named like paramClass with "_"
   * and the locale id appended if there is one, else paramClass itself.
   */
  public static Object createLocalizedInstance(Class paramClass, int paramInt)
    throws ReflectiveOperationException
  {
    Class localClass;
    try
    {
      localClass = Class.forName(paramClass.getName() + "_" + paramInt, true, paramClass.getClassLoader());
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      localClass = paramClass;
    }
    return localClass.getDeclaredConstructor().newInstance();
  }
}
