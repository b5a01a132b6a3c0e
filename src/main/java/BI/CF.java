package BI;

/**
 * Texts of the base library errors (BI.UnexpectedException, BI.AccessException, BI.InvalidStateError); entry n holds code 0x40000000 + n.
 */
public class CF extends TextBundle
                               implements TextBundle.UIClassGroup
{
  private static final String[]
  resourceData =
  {
 "\u0001\u001d\0" +
"An unexpected error occurred.",
 "\u0001\u0015\0" +
"The text is too long.",
 null,
 "\u0001&\0" +
"The file could not be read or written.",
 null, null, null, null,
 "\u00010\0" +
"The operation is not valid in the current state.",
 null, null, null, null, null, null, null,
 null, null, null, null, null, null, null, null,
 null, null, null, null, null, null, null, null,
 null, null, null, null, null, null, null, null,
 null, null, null, null, null, null, null, null,
 null, null, null, null, null, null, null, null,
 null, null, null, null, null, null, null, null,
 null, null, null, null, null, null, null, null,
 null, null,
 "\u0001\u001c\0" +
"The password is not correct.",
 null, null, null, null, null,
 "\u0001\u001c\0" +
"Encryption is not available.",
  };

  private static int bundleId = newBundleId();

  public String
  getResourceData( int resourceId )
  {
    int idx = resourceIndex( resourceId, 0x40000000 );
    return ( idx >= 0 ) ? resourceData[idx] : null;
  }

  public CF(){ super( bundleId ); }
}
