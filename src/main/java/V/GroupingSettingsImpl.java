/*
 * Holds the grouping settings used to edit a pivot field: either numeric ranges with a step, or
 * date grouping with a set of enabled date types. loadFrom fills the state from a field's cache,
 * using the item range, any existing grouping and the defaults. The public getters and setters
 * read and change that state under the context's lock, and applyTo writes it back to the cache
 * field as a date-step or numeric grouping. Text forms of the start, end and step go through one
 * formatter and parser whose scratch buffers are reused on every call.
 */
package V;

import BI.CellValue;
import BI.SerialDate;
import BI.LocaleIds;
import BI.FormattedText;
import BI.TextBuffer;

import com.mirafen.CellException;

public class GroupingSettingsImpl extends BI.TrackedObject
    implements GroupingSettings
{

    /**
     * Titles come from the context's resources. The enabled-flags array is sized to match and
     * starts all false, so both are indexed the same way and no date type is on until loadFrom or
     * a setter enables one.
     */
    protected GroupingSettingsImpl(BI.Group context, EType eType)
    {
        m_numberText = new TextBuffer();
        m_value = new CellValue();
        m_parser = new SerialDate();
        m_formatter = new BI.ValueFormat(0, false);
        m_dateText = new FormattedText();
        m_context = context;
        m_type = eType;
        m_sDateTypeTitles = WJ.getResources(getContext()).getStringArray(0x4000003e);
        m_abDateTypes = new boolean[m_sDateTypeTitles.length];
    }

    private BI.Group getContext()
    {
        return m_context;
    }

    /**
     * Renders a stored number as text in the form of this object's type; any type other than date
     * or numeric yields null. For dates the format is chosen per value: 45000.5 has a fractional
     * part and gets format 22, while 45000 gets format 14. The text is read out of m_dateText or
     * m_numberText, which the next call overwrites.
     */
    private String formatValue(double fValue)
    {
        BI.Group context = getContext();
        if(m_type == EType.eDate)
        {
            int nFormatID = 14;
            if(fValue - (int)fValue > 0.0D)
                nFormatID = 22;
            applyFormat(nFormatID, context);
            m_value.setValue(fValue);
            m_dateText.resetFormat();
            m_formatter.format(context, m_value, m_dateText);
            return m_dateText.toString();
        }
        if(m_type == EType.eNumeric)
        {
            m_numberText.clear();
            PivotNumberText.appendGeneral(context, m_numberText, fValue);
            return m_numberText.toString();
        } else
        {
            return null;
        }
    }

    /**
     * Inverse of formatValue: dates go through the locale date parser and come back as a serial
     * number, and numbers go through Double.valueOf. For any other type the text is ignored and 0
     * is returned.
     */
    private double parseValue(String sValue)
        throws BI.UnexpectedException
    {
        BI.Group context = getContext();
        if(m_type == EType.eDate)
        {
            BI.StringParser parser = context.getStringParser(sValue);
            // Text that does not parse as a date or time is rejected with BI.UnexpectedException.
            if(!m_parser.stringToDateTime(context, parser, null))
                throw new BI.UnexpectedException();
            // The parsed date and time must be converted before m_nNumber holds the serial value
            // that is returned.
            m_parser.dateTimeToNumber();
            return m_parser.m_nNumber;
        }
        if(m_type == EType.eNumeric)
        {
            // Text that is not a number throws NumberFormatException here rather than BI.UnexpectedException, and
            // null throws NullPointerException.
            double fValue = Double.valueOf(sValue).doubleValue();
            // Numeric input is also rejected with BI.UnexpectedException when SerialDate.isValidDate is false.
            if(!SerialDate.isValidDate(fValue))
                throw new BI.UnexpectedException();
            else
                return fValue;
        } else
        {
            return 0.0D;
        }
    }

    /**
     * Looks the format string up by ID in the context's extended locale table and parses it into
     * m_formatter, replacing whatever format it held before.
     */
    private void applyFormat(int nFormatID, BI.Group context)
    {
        String sFormat = context.getExtendedLocaleInfo().m_valueFormats[nFormatID];
        BI.StringParser parser = context.getStringParser(sFormat);
        m_formatter.parse(context, parser, null, LocaleIds.getBasicLocaleInfo(context, 0x60000000));
    }

    /**
     * Base-10 logarithm computed as a ratio of natural logarithms, so a zero input gives negative
     * infinity and a negative input gives NaN, as with Math.log.
     */
    private static double log10(double dValue)
    {
        return Math.log(dValue) / Math.log(10D);
    }

    public void getLock()
    {
        getContext().getLock();
    }

    public void releaseLock()
    {
        getContext().releaseLock();
    }

    /**
     * True for numeric grouping. For date grouping it is true only when days is enabled and no
     * other date type is: days alone gives true, days plus months gives false.
     */
    public boolean allowIncrementAdjustment()
    {
        getLock();
        try
        {
            boolean bResult = m_type == GroupingSettings.EType.eNumeric;
            if(!bResult)
            {
                int nType = EDateType.eDays.getValue();
                if(bResult = m_abDateTypes[nType])
                {
                    int nCount = getDateTypeTitleCount();
                    for(int i = 0; i < nCount; i++)
                        if(i != nType && m_abDateTypes[i])
                        {
                            bResult = false;
                            break;
                        }

                }
            }
            return bResult;
        }
        catch(BI.InvalidStateException uc)
        {
            // A BI.InvalidStateException is reported as not allowed instead of being passed on.
            return false;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Callers get the title array held by this object, not a copy, so writing into it changes the
     * titles every later call sees. Settings that are not of date type throw
     * BI.InvalidStateException.
     */
    public String[] getDateTypeTitles()
        throws BI.InvalidStateException
    {
        getLock();
        String titles[];
        try
        {
            if(m_type != GroupingSettings.EType.eDate)
                throw new BI.InvalidStateException();
            titles = m_sDateTypeTitles;
        }
        finally
        {
            releaseLock();
        }
        return titles;
    }

    public double getFinalValue()
    {
        getLock();
        double fValue = m_fFinal;
        releaseLock();
        return fValue;
    }

    /**
     * Formatting happens while the lock is held because formatValue writes into this object's
     * shared buffers and formatter.
     */
    public String getFinalValueAsString()
    {
        getLock();
        String sValue = formatValue(m_fFinal);
        releaseLock();
        return sValue;
    }

    public double getIncrement()
    {
        getLock();
        double fValue = m_fIncrement;
        releaseLock();
        return fValue;
    }

    public String getIncrementAsString()
    {
        getLock();
        String sValue = formatValue(m_fIncrement);
        releaseLock();
        return sValue;
    }

    public double getInitialValue()
    {
        getLock();
        double fValue = m_fInitial;
        releaseLock();
        return fValue;
    }

    public String getInitialValueAsString()
    {
        getLock();
        String sValue = formatValue(m_fInitial);
        releaseLock();
        return sValue;
    }

    public int getDateTypeTitleCount()
        throws BI.InvalidStateException
    {
        getLock();
        int nCount;
        try
        {
            if(m_type != GroupingSettings.EType.eDate)
                throw new BI.InvalidStateException();
            nCount = m_sDateTypeTitles.length;
        }
        finally
        {
            releaseLock();
        }
        return nCount;
    }

    public GroupingSettings.EType getType()
    {
        getLock();
        EType eType = m_type;
        releaseLock();
        return eType;
    }

    public boolean isDateTypeEnabled(int nIndex)
        throws BI.InvalidStateException, BI.IndexOutOfRangeException
    {
        getLock();
        try
        {
            if(m_type != GroupingSettings.EType.eDate)
                throw new BI.InvalidStateException();
            // An out-of-range index throws BI.IndexOutOfRangeException; the EDateType overload throws BI.InvalidStateException instead.
            if(nIndex >= 0 && nIndex < getDateTypeTitleCount())
            {
                return m_abDateTypes[nIndex];
            } else
            {
                throw new BI.IndexOutOfRangeException();
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The enum's getValue result is used directly as the array index, so it must lie below the
     * title count.
     */
    public boolean isDateTypeEnabled(EDateType eDateType)
        throws BI.InvalidStateException
    {
        getLock();
        try
        {
            if(m_type != GroupingSettings.EType.eDate)
                throw new BI.InvalidStateException();
            int nIndex = eDateType.getValue();
            if(nIndex < 0 || nIndex >= m_sDateTypeTitles.length)
            {
                throw new BI.InvalidStateException();
            } else
            {
                return m_abDateTypes[nIndex];
            }
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDateTypeEnabled(int nIndex, boolean bEnabled)
        throws BI.InvalidStateException, BI.IndexOutOfRangeException
    {
        getLock();
        try
        {
            if(m_type != GroupingSettings.EType.eDate)
                throw new BI.InvalidStateException();
            if(nIndex < 0 || nIndex >= getDateTypeTitleCount())
                throw new BI.IndexOutOfRangeException();
            else
                m_abDateTypes[nIndex] = bEnabled;
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDateTypeEnabled(EDateType eDateType, boolean bEnabled)
        throws BI.InvalidStateException
    {
        getLock();
        try
        {
            if(m_type != GroupingSettings.EType.eDate)
                throw new BI.InvalidStateException();
            int nIndex = eDateType.getValue();
            if(nIndex < 0 || nIndex >= m_sDateTypeTitles.length)
            {
                throw new BI.InvalidStateException();
            } else
            {
                m_abDateTypes[nIndex] = bEnabled;
                return;
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Re-derives the default flag from the new value: with a loaded maximum of 10, setting 10
     * turns the default on and setting 9 turns it off. setWantsDefaultFinalValue takes the lock
     * again while it is already held here.
     */
    public void setFinalValue(double fValue)
    {
        getLock();
        m_fFinal = fValue;
        setWantsDefaultFinalValue(m_fFinal == m_fMax);
        releaseLock();
    }

    /**
     * If parsing throws, the assignment never happens, so m_fFinal and its default flag stay
     * unchanged.
     */
    public void setFinalValue(String sValue)
        throws BI.UnexpectedException
    {
        getLock();
        try
        {
            m_fFinal = parseValue(sValue);
            setWantsDefaultFinalValue(m_fFinal == m_fMax);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setIncrement(double fValue)
    {
        getLock();
        m_fIncrement = fValue;
        releaseLock();
    }

    public void setIncrement(String sValue)
        throws BI.UnexpectedException
    {
        getLock();
        try
        {
            m_fIncrement = parseValue(sValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Mirrors setFinalValue against the loaded minimum: a value equal to m_fMin turns the default
     * initial value on, and anything else turns it off.
     */
    public void setInitialValue(double fValue)
    {
        getLock();
        m_fInitial = fValue;
        setWantsDefaultInitialValue(m_fInitial == m_fMin);
        releaseLock();
    }

    public void setInitialValue(String sValue)
        throws BI.UnexpectedException
    {
        getLock();
        try
        {
            m_fInitial = parseValue(sValue);
            setWantsDefaultInitialValue(m_fInitial == m_fMin);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Turning the default on snaps m_fFinal back to m_fMax; turning it off keeps the current
     * value.
     */
    public void setWantsDefaultFinalValue(boolean bDefault)
    {
        getLock();
        m_bDefaultFinal = bDefault;
        if(m_bDefaultFinal)
            m_fFinal = m_fMax;
        releaseLock();
    }

    public void setWantsDefaultInitialValue(boolean bDefault)
    {
        getLock();
        m_bDefaultInitial = bDefault;
        if(m_bDefaultInitial)
            m_fInitial = m_fMin;
        releaseLock();
    }

    public boolean wantsDefaultFinalValue()
    {
        getLock();
        boolean bDefault = m_bDefaultFinal;
        releaseLock();
        return bDefault;
    }

    public boolean wantsDefaultInitialValue()
    {
        getLock();
        boolean bDefault = m_bDefaultInitial;
        releaseLock();
        return bDefault;
    }

    /**
     * For dates, the enabled flags are combined into one bit mask, and nothing is written when no
     * type is enabled. For numeric settings, the start, end, step and default flags go to
     * groupByNumber as they stand.
     */
    protected void applyTo(PivotField field)
        throws GroupingException, CellException
    {
        CacheField cacheField = field.getCacheField();
        if(m_type == GroupingSettings.EType.eDate)
        {
            // Each enabled date type ORs in its bit from DateGrouping.STEP_BITS, which is indexed like the title
            // list.
            int nFilter = 0;
            int nCount = getDateTypeTitleCount();
            for(int i = 0; i < nCount; i++)
                if(m_abDateTypes[i])
                    nFilter |= DateGrouping.STEP_BITS[i];

            if(nFilter != 0)
            {
                // Unless the mask is exactly 8, the step is forced to 1, and that value stays in
                // m_fIncrement after the call.
                if(nFilter != 8)
                    m_fIncrement = 1.0D;
                cacheField.groupByDateSteps(nFilter, m_bDefaultInitial, m_bDefaultFinal, m_fInitial, m_fFinal, m_fIncrement);
            }
        } else
        if(m_type == GroupingSettings.EType.eNumeric)
            cacheField.groupByNumber(m_bDefaultInitial, m_bDefaultFinal, m_fInitial, m_fFinal, m_fIncrement);
    }

    /**
     * Scans every cache item for the smallest and largest number. It then takes the start, end,
     * step and default flags from the field's existing grouping; when there is none, it uses the
     * item range with both defaults on. With no items, the scan leaves Double.MAX_VALUE as the
     * minimum and its negative as the maximum.
     */
    protected void loadFrom(PivotField field)
    {
        m_fMin = 0.0D;
        m_fMax = 0.0D;
        CacheField cacheField = field.getCacheField();
        int nCount = cacheField.getItemCount();
        double fMin = Double.MAX_VALUE;
        double fMax = -Double.MAX_VALUE;
        for(int i = 0; i < nCount; i++)
        {
            double fValue = cacheField.getItem(i).getNumber();
            if(fValue < fMin)
                fMin = fValue;
            if(fValue > fMax)
                fMax = fValue;
        }

        // A single distinct value would give an empty range, so the end is pushed one unit up:
        // items that all equal 5 give the range 5 to 6.
        if(fMin == fMax)
            fMax += 1.0D;
        m_fMin = fMin;
        m_fMax = fMax;
        FieldGrouping settings = cacheField.getGrouping();
        if(settings != null)
        {
            m_bDefaultInitial = settings.useDefaultInitialValue();
            m_bDefaultFinal = settings.useDefaultFinalValue();
            m_fInitial = settings.getInitialValue();
            m_fFinal = settings.getFinalValue();
            m_fIncrement = settings.getIncrement();
        } else
        {
            m_fInitial = m_fMin = fMin;
            m_fFinal = m_fMax = fMax;
            m_bDefaultInitial = true;
            m_bDefaultFinal = true;
        }
        if(m_type == GroupingSettings.EType.eDate)
        {
            if(settings != null)
            {
                // Walk the chain of date grouping settings and enable each date type found
                DateGrouping dateTypeSettings;
                for(dateTypeSettings = (DateGrouping)settings; dateTypeSettings != null;)
                {
                    int nDateType = dateTypeSettings.getDateType();
                    // Date types stored in the grouping chain count from 1, one above the flag
                    // index they set.
                    m_abDateTypes[nDateType - 1] = true;
                    CacheField nextField = dateTypeSettings.getNext();
                    // Each linked cache field's grouping is cast to DateGrouping. A grouping of
                    // another type fails with ClassCastException, and a field with no grouping
                    // ends the walk.
                    dateTypeSettings = nextField != null ? (DateGrouping)nextField.getGrouping() : null;
                }

            } else
            {
                // With no stored grouping, months is enabled and the step is 1.
                int nDateType = EDateType.eMonths.getValue();
                m_abDateTypes[nDateType] = true;
                m_fIncrement = 1.0D;
            }
        } else
        if(m_type == GroupingSettings.EType.eNumeric && settings == null)
        {
            // Default increment: a power of ten giving roughly three or more steps over the range
            double fDiff = m_fMax - m_fMin;
            // With k the floor of log10 of the range, the step is 10^k when three such steps fit
            // in the range and 10^(k-1) otherwise. A range of 400 gives k 2 and a step of 100; a
            // range of 250 fails 3 times 100 and gets 10; a range of 1 gets 0.1.
            double fMajor = log10(3D);
            double fExp = log10(fDiff);
            fMajor += Math.floor(fExp);
            if(fMajor > fExp)
                fMajor--;
            m_fIncrement = Math.pow(10D, Math.floor(fMajor));
        }
    }

    /**
     * Factory for a date-type instance; createNumericGrouping below makes the numeric one.
     */
    protected static GroupingSettings createDateGrouping(BI.Group context)
    {
        return new GroupingSettingsImpl(context, GroupingSettings.EType.eDate);
    }

    protected static GroupingSettings createNumericGrouping(BI.Group context)
    {
        return new GroupingSettingsImpl(context, GroupingSettings.EType.eNumeric);
    }

    /**
     * Item range from the last loadFrom call; both are 0 until then.
     */
    private double m_fMin;
    private double m_fMax;
    /**
     * Fixed at construction; it selects the format and parse rules and decides whether the
     * date-type accessors are allowed.
     */
    private final EType m_type;
    private final String m_sDateTypeTitles[];
    /**
     * One flag per date-type title, at the same index as m_sDateTypeTitles and
     * DateGrouping.STEP_BITS.
     */
    private final boolean m_abDateTypes[];
    /**
     * Turning a default on through setWantsDefaultInitialValue or setWantsDefaultFinalValue resets
     * the matching value to m_fMin or m_fMax.
     */
    private double m_fInitial;
    private double m_fFinal;
    private boolean m_bDefaultInitial;
    private boolean m_bDefaultFinal;
    private double m_fIncrement;
    /**
     * Scratch objects overwritten on each formatValue or parseValue call; the public callers hold
     * the lock while they are in use.
     */
    private final TextBuffer m_numberText;
    private final CellValue m_value;
    private final SerialDate m_parser;
    private final BI.ValueFormat m_formatter;
    private final FormattedText m_dateText;
    private final BI.Group m_context;
}
