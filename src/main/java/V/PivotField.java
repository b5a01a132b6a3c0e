package V;

/**
 * A field of a pivot range: the cache field it shows and the items it lists, as indexes into the
 * cache field's shared items (-1 for a subtotal item).
 */
public class PivotField
{

    PivotField(CacheField cacheField, int[] anItems, boolean bAutoShow)
    {
        m_cacheField = cacheField;
        // The array is stored as given, so later changes the caller makes to it show here.
        m_anItems = anItems;
        m_bAutoShow = bAutoShow;
    }

    /**
     * The cache field the field shows.
     */
    CacheField getCacheField()
    {
        return m_cacheField;
    }

    /**
     * Whether the field shows only its top or bottom items (AutoShow).
     */
    boolean isAutoShow()
    {
        return m_bAutoShow;
    }

    final CacheField m_cacheField;
    /**
     * Test for -1 before using an entry as an index into the shared items.
     */
    final int[] m_anItems;
    private final boolean m_bAutoShow;
}
