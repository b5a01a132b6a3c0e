package BI;

public class LocalizedClasses
{
  /**
   * A new instance of the class made for the locale: the class named like paramClass with "_"
   * and the locale id appended if there is one, else paramClass itself.
   */
  public static Object createLocalizedInstance(Class baseClass, int locale)
    throws ReflectiveOperationException
  {
    Class localClass;
    try
    {
      localClass = Class.forName(baseClass.getName() + "_" + locale, true, baseClass.getClassLoader());
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      localClass = baseClass;
    }
    return localClass.getDeclaredConstructor().newInstance();
  }
}
