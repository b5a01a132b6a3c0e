package Y;

import BI.TextBundle;

/**
 * Texts of the charts; entry n holds code 0x40000000 + n.
 */
public class I_2 extends TextBundle
                               implements TextBundle.UIClassGroup
{
  private static final String[]
  resourceData =
  {
 null, null, null,
 "\u0001\u0008\0" +
"Chart %1",
  };

  private static int bundleId = newBundleId();

  public String
  getResourceData( int resourceId )
  {
    int idx = resourceIndex( resourceId, 0x40000000 );
    return ( idx >= 0 && idx < resourceData.length ) ? resourceData[idx] : null;
  }

  /**
   * The bundle for the user interface locale of group.
   */
  public static I_2 getResources( BI.Group group )
  {
    try
    {
      return (I_2) BI.LocalizedClasses.createLocalizedInstance( I_2.class, group.getUILocale() );
    }
    catch ( ReflectiveOperationException e )
    {
      throw new BI.WrappedInternalError( e );
    }
  }

  public I_2(){ super( bundleId ); }
}
