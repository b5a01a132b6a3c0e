package V;

/**
 * The grouping of a cache field by one date step; a grouping by several steps chains one field
 * for each further step.
 */
public class DateGrouping extends FieldGrouping
{

    /**
     * The bit of each date step in a step mask, indexed like the step titles (GroupingSettings.EDateType).
     */
    static final int[] STEP_BITS = { 1, 2, 4, 8, 16, 32, 64 };

    /**
     * nDateType is the STEP_BITS index plus one. next is null for the largest step of the chain.
     */
    DateGrouping(int nDateType, CacheField next, boolean bDefaultInitial, boolean bDefaultFinal, double fInitial, double fFinal, double fIncrement)
    {
        super(bDefaultInitial, bDefaultFinal, fInitial, fFinal, fIncrement);
        m_nDateType = nDateType;
        m_next = next;
    }

    /**
     * The date step, counted from 1 (seconds) to 7 (years).
     */
    int getDateType()
    {
        return m_nDateType;
    }

    /**
     * The field grouped by the next step, or null.
     */
    CacheField getNext()
    {
        return m_next;
    }

    private final int m_nDateType;
    private final CacheField m_next;
}
