package B;

import BI.TextBundle;

/**
 * Texts of a chart's view; entry n holds code 0x40000000 + n.
 */
public class KD extends TextBundle
                               implements TextBundle.UIClassGroup
{
  private static final String[]
  resourceData =
  {
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 "\u0001\n\0" +
"Chart Area",
 "\u0001\u0009\0" +
"Plot Area",
 "\u0001\u000b\0" +
"Chart Title",
 "\u0001\u0006\0" +
"Legend",
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 null,
 "\u0001\u0020\0" +
"The chart cannot show this data.",
 "\u0001\u000f\0" +
"No data to plot",
  };

  private static int bundleId = newBundleId();

  public String
  getResourceData( int resourceId )
  {
    int idx = resourceIndex( resourceId, 0x40000000 );
    return ( idx >= 0 && idx < resourceData.length ) ? resourceData[idx] : null;
  }

  /**
   * The text of resource resourceId with %1, %2 and %3 replaced by the arguments given.
   */
  public String formatString( int resourceId, String arg0, String arg1, String arg2 )
  {
    String text = getString( resourceId );
    if ( arg0 != null )
      text = text.replace( "%1", arg0 );
    if ( arg1 != null )
      text = text.replace( "%2", arg1 );
    if ( arg2 != null )
      text = text.replace( "%3", arg2 );
    return text;
  }

  /**
   * The bundle for the user interface locale of group.
   */
  public static KD getResources( BI.Group group )
  {
    try
    {
      return (KD) BI.LocalizedClasses.createLocalizedInstance( KD.class, group.getUILocale() );
    }
    catch ( ReflectiveOperationException e )
    {
      throw new BI.WrappedInternalError( e );
    }
  }

  public KD(){ super( bundleId ); }
}
