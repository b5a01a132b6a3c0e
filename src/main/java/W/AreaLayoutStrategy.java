package W;

/**
 * The strategy that lays a pivot range out over its area, by its numbers of row and column
 * fields when it was made.
 */
public class AreaLayoutStrategy extends V.LayoutStrategy
{

    /**
     * The counts are copied here, so later changes to the range's fields do not change them.
     */
    public AreaLayoutStrategy(V.PivotLayout layout, int nRowFields, int nColFields)
    {
        super(layout);
        m_nRowFields = nRowFields;
        m_nColFields = nColFields;
    }

    private final int m_nRowFields;
    private final int m_nColFields;
}
