package V;

/**
 * A layout strategy of a pivot range's report layout settings (X_2).
 */
public abstract class LS
{

    protected LS(PivotLayout layout)
    {
        m_layout = layout;
    }

    protected final PivotLayout m_layout;
}
