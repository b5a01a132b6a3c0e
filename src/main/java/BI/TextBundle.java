package BI;

/**
 * Base of the text bundles. Each entry of a bundle's resourceData is "\u0001", one char holding
 * the text length, "\0" and the text.
 */
public abstract class TextBundle
{
  private static int lastBundleId;
  
  /**
   * bundleId is the bundle class's id from newBundleId(); nothing here needs it yet.
   */
  protected TextBundle(int bundleId) {}
  
  /**
   * A new id for a bundle class.
   */
  protected static synchronized int newBundleId()
  {
    return ++lastBundleId;
  }
  
  /**
   * The index of a resource in a bundle whose resources are numbered from firstId, or -1 if
   * the id is below that.
   */
  protected static int resourceIndex(int resourceId, int firstId)
  {
    return resourceId >= firstId ? resourceId - firstId : -1;
  }
  
  public abstract String getResourceData(int resourceId);
  
  public String getString(int resourceId)
  {
    String str = getResourceData(resourceId);
    return str.substring(3, 3 + str.charAt(1));
  }
  
  /**
   * The text of resource resourceId with %1 replaced by arg.
   */
  public String formatString(int resourceId, String arg)
  {
    return getString(resourceId).replace("%1", arg);
  }
  
  /**
   * Marks the bundles that hold user interface texts.
   */
  public static interface UIClassGroup {}
}
