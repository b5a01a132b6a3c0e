package R;

import BI.JF;

/**
 * Texts of the sheet errors (R.SA, R.FA, R.PD); entry n holds code 0x40000000 + n.
 */
public class EG extends JF
                               implements JF.UIClassGroup
{
  private static final String[]
  resourceData =
  {
 null, null, null, null, null, null, null, null,
 null, null, null, null, null, null, null, null,
 null, null, null, null, null, null, null, null,
 null, null, null, null, null, null, null, null,
 null, null,
 "\u0001\u001e\0" +
"The formula contains an error.",
 "\u0001\u001c\0" +
"The sheet name is not valid.",
 "\u0001\u001b\0" +
"The code name is not valid.",
 "\u00016\0" +
"The source range must refer to a single row or column.",
 "\u0001(\0" +
"The row field name has not been defined.",
 "\u0001+\0" +
"The column field name has not been defined.",
 "\u0001\u001c\0" +
"The source range is invalid.",
 "\u0001\u0035\0" +
"The data would go past the end of the range or sheet.",
  };

  private static int bundleId = I();

  public String
  getResourceData( int resourceId )
  {
    int idx = I( resourceId, 0x40000000 );
    return ( idx >= 0 ) ? resourceData[idx] : null;
  }

  public EG(){ super( bundleId ); }
}
