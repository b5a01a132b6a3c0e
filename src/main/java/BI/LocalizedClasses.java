package BI;

public class LocalizedClasses
{
  /**
   * A new instance of the class made for the locale: the class named like baseClass with "_"
   * and the locale id appended if there is one, else baseClass itself.
   */
  public static Object createLocalizedInstance(Class baseClass, int locale)
    throws ReflectiveOperationException
  {
    Class instanceClass;
    try
    {
      // Looks in baseClass's own loader; true initializes the found class before it is used.
      instanceClass = Class.forName(baseClass.getName() + "_" + locale, true, baseClass.getClassLoader());
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      instanceClass = baseClass;
    }
    // Either class needs a no-argument constructor; when it fails, the error goes to the caller.
    return instanceClass.getDeclaredConstructor().newInstance();
  }
}
