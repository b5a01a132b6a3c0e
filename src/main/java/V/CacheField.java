package V;

import BI.CellValue;

import java.util.ArrayList;

/**
 * A field of a pivot cache: its name and its shared items, the values that the records refer to
 * by index.
 */
public class CacheField
{

    CacheField(String sName)
    {
        m_sName = sName;
    }

    /**
     * The number of shared items.
     */
    int getItemCount()
    {
        return m_items.size();
    }

    /**
     * Shared item nIndex.
     */
    Item getItem(int nIndex)
    {
        return m_items.get(nIndex);
    }

    /**
     * The grouping of the field: a DateGrouping by date step, a FieldGrouping by number, null when it is not grouped.
     */
    FieldGrouping getGrouping()
    {
        return m_grouping;
    }

    /**
     * Groups the field by the date steps of the mask nFilter (DateGrouping.STEP_BITS), the smallest step on this
     * field and each further one on a field of its own chained after it.
     */
    void groupByDateSteps(int nFilter, boolean bDefaultInitial, boolean bDefaultFinal, double fInitial, double fFinal, double fIncrement)
        throws GroupingException
    {
        // The check runs before anything changes, so a failed check leaves the old grouping in
        // place.
        check(fInitial, fFinal, fIncrement);
        CacheField next = null;
        // Steps are visited from the largest bit down, so next always holds the field of the next
        // larger step.
        for(int i = DateGrouping.STEP_BITS.length; --i >= 0;)
            if((nFilter & DateGrouping.STEP_BITS[i]) != 0)
            {
                // STEP_BITS[i] - 1 masks every smaller step. With none of them set, this is the
                // smallest step and stays on this field. Example: mask 8|64 puts days on this
                // field, chained to a new field for years.
                CacheField field = (nFilter & (DateGrouping.STEP_BITS[i] - 1)) == 0 ? this : new CacheField(m_sName);
                // i + 1 stores the step one-based, so seconds is 1.
                field.m_grouping = new DateGrouping(i + 1, next, bDefaultInitial, bDefaultFinal, fInitial, fFinal, fIncrement);
                next = field;
            }
    }

    /**
     * Groups the field by number.
     */
    void groupByNumber(boolean bDefaultInitial, boolean bDefaultFinal, double fInitial, double fFinal, double fIncrement)
        throws GroupingException
    {
        check(fInitial, fFinal, fIncrement);
        m_grouping = new FieldGrouping(bDefaultInitial, bDefaultFinal, fInitial, fFinal, fIncrement);
    }

    /**
     * A grouping needs its end after its start and a positive increment.
     */
    private static void check(double fInitial, double fFinal, double fIncrement)
        throws GroupingException
    {
        // A NaN bound or increment passes, since both comparisons are false for NaN.
        if(fFinal <= fInitial || fIncrement <= 0.0D)
            throw new GroupingException();
    }

    static class Item
    {
        Item(CellValue value)
        {
            m_value = value;
        }

        /**
         * The item as a number: a date or number item's value, 0 for text.
         */
        double getNumber()
        {
            return m_value.isNumber() ? m_value.m_nNumber : 0.0D;
        }

        final CellValue m_value;
    }

    final String m_sName;
    final ArrayList<Item> m_items = new ArrayList<Item>();
    /** whether the field holds dates, as its shared items tell */
    boolean m_bDates;
    /**
     * Replaced by each group call; stays null until the first one.
     */
    private FieldGrouping m_grouping;
}
