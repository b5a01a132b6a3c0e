package V;

/**
 * The grouping of a pivot field, by date steps or by number: its start, end and increment, and the
 * date steps that are on.
 */
public interface GroupingSettings
{

    public enum EType
    {
        eDate,
        eNumeric
    }

    /**
     * The date steps, in the order of the step titles.
     */
    public enum EDateType
    {
        eSeconds,
        eMinutes,
        eHours,
        eDays,
        eMonths,
        eQuarters,
        eYears;

        /**
         * The ordinal is the index into the step flags and DateGrouping.STEP_BITS, so reordering
         * these constants changes which bits are stored.
         */
        public int getValue()
        {
            return ordinal();
        }
    }

    EType getType();

    double getInitialValue();

    String getInitialValueAsString();

    void setInitialValue(String sValue) throws BI.UnexpectedException;

    double getFinalValue();

    String getFinalValueAsString();

    void setFinalValue(String sValue) throws BI.UnexpectedException;

    double getIncrement();

    void setIncrement(double fValue);

    /**
     * GroupingSettingsImpl throws BI.InvalidStateException for a numeric grouping.
     */
    boolean isDateTypeEnabled(EDateType eDateType) throws BI.InvalidStateException;

    void setDateTypeEnabled(EDateType eDateType, boolean bEnabled) throws BI.InvalidStateException;

    boolean allowIncrementAdjustment();
}
