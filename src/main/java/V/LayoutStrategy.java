package V;

/**
 * A layout strategy of a pivot range's report layout settings (PivotLayout).
 */
public abstract class LayoutStrategy
{

    protected LayoutStrategy(PivotLayout layout)
    {
        m_layout = layout;
    }

    /**
     * The settings this strategy reads. They are fixed when the strategy is built and never
     * replaced.
     */
    protected final PivotLayout m_layout;
}
