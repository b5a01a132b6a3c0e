package V;

import BI.TextBundle;

/**
 * Texts of the pivot table errors (PivotException); entry n holds code 0x40000000 + n.
 */
public class WJ extends TextBundle
                               implements TextBundle.UIClassGroup
{
  private static final String[]
  resourceData =
  {
 null, null, null, null, null, null, null, null,
 null, null, null, null, null, null, null, null,
 null, null,
 "\u0001!\0" +
"The page wrap count is not valid.",
 null, null, null, null, null,
 "\u00013\0" +
"Custom totals cannot be used with calculated items.",
 "\u00017\0" +
"Complex summaries cannot be used with calculated items.",
 "\u0001=\0" +
"A field cannot be entered twice when it has calculated items.",
 null, null,
 "\u0001\u001d\0" +
"The data source is not valid.",
 null, null,
 null, null, null, null, null, null, null, null,
 null, null, null, null, null, null, null, null,
 null,
 "\u0001\"\0" +
"The source reference is not valid.",
 null, null, null, null, null, null, null, null,
 null, null, null, null,
 "\u0001\u0030\0" +
"Seconds\nMinutes\nHours\nDays\nMonths\nQuarters\nYears",
  };

  private static int bundleId = newBundleId();

  public String
  getResourceData( int resourceId )
  {
    int idx = resourceIndex( resourceId, 0x40000000 );
    return ( idx >= 0 ) ? resourceData[idx] : null;
  }

  /**
   * The texts of a list resource, whose entries are separated by line breaks.
   */
  public String[]
  getStringArray( int resourceId )
  {
    return getString( resourceId ).split( "\n" );
  }

  public static WJ getResources( BI.Group group )
  {
    return new WJ();
  }

  public WJ(){ super( bundleId ); }
}
