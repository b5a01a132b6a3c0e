package T;

import BI.TextBundle;
import BI.LruCache;

public class R_2 extends TextBundle
                               implements TextBundle.UIClassGroup
{
  protected static final String[]
  resourceKeys =
  {
    "rscBadExtractRange",
    "rscOnlyCopyToActiveSheet"
  },
  EMPTY = new String[ 0 ];

  private static final String[]
  resourceData =
  {
 "\u00016\0" +
"The extract range has a missing or illegal field name.",
 "\u00014\0" +
"You can only copy filtered data to the active sheet.",
  };

  private static int bundleId = newBundleId();
  private static LruCache resources = new LruCache( 4 );

  public String
  getResourceData( int resourceId )
  {
    int idx = resourceIndex( resourceId, 0x40000000 );
    return ( idx >= 0 ) ? resourceData[idx] : null;
  }

  public R_2(){ super( bundleId ); }
}
