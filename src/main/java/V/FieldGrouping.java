package V;

/**
 * The grouping of a cache field by number: start and end, each either set or taken from the
 * field's items, and the increment.
 */
public class FieldGrouping
{

    /**
     * Values are stored as given. The CacheField group methods check beforehand that the end lies
     * above the start and that the increment is positive.
     */
    FieldGrouping(boolean bDefaultInitial, boolean bDefaultFinal, double fInitial, double fFinal, double fIncrement)
    {
        m_bDefaultInitial = bDefaultInitial;
        m_bDefaultFinal = bDefaultFinal;
        m_fInitial = fInitial;
        m_fFinal = fFinal;
        m_fIncrement = fIncrement;
    }

    /**
     * When true, GroupingSettingsImpl keeps the start snapped to the item minimum.
     */
    boolean useDefaultInitialValue()
    {
        return m_bDefaultInitial;
    }

    /**
     * When true, GroupingSettingsImpl keeps the end snapped to the item maximum.
     */
    boolean useDefaultFinalValue()
    {
        return m_bDefaultFinal;
    }

    double getInitialValue()
    {
        return m_fInitial;
    }

    double getFinalValue()
    {
        return m_fFinal;
    }

    double getIncrement()
    {
        return m_fIncrement;
    }

    private final boolean m_bDefaultInitial;
    private final boolean m_bDefaultFinal;
    private final double m_fInitial;
    private final double m_fFinal;
    private final double m_fIncrement;
}
