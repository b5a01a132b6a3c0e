package V;

/**
 * A layout strategy of a pivot range's report layout settings (X_2).
 */
public abstract class LS
{

    protected LS(X_2 layout)
    {
        m_layout = layout;
    }

    protected final X_2 m_layout;
}
