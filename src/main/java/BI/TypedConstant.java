package BI;

/**
 * Base of typed constants; a type made with a bundle and a code takes its text from that bundle.
 */
public class TypedConstant
{
  private final Class bundle;
  private final int code;
  
  public TypedConstant()
  {
    this(null, 0);
  }
  
  /**
   * A type known by its value alone, with no bundle text.
   */
  public TypedConstant(short value)
  {
    // value becomes the code, but with no bundle toString and toLocalizedString give
    // Object.toString.
    this(null, value);
  }
  
  public TypedConstant(Class bundle, int code)
  {
    this.bundle = bundle;
    this.code = code;
  }
  
  public String toString()
  {
    if (this.bundle == null)
      return super.toString();
    try
    {
      // Each call builds a new bundle through its no-argument constructor; reflection failures
      // come out as WrappedInternalError.
      return ((TextBundle)this.bundle.getDeclaredConstructor().newInstance()).getString(this.code);
    }
    catch (ReflectiveOperationException localException)
    {
      throw new WrappedInternalError(localException);
    }
  }
  
  /**
   * The text from the bundle for the default locale, or from the bundle itself if it has none.
   */
  public String toLocalizedString()
  {
    if (this.bundle == null)
      return super.toString();
    try
    {
      return ((TextBundle)LocalizedClasses.createLocalizedInstance(this.bundle, LocaleIds.getDefault())).getString(this.code);
    }
    catch (ReflectiveOperationException localException)
    {
      throw new WrappedInternalError(localException);
    }
  }
}
