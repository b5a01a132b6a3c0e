/*
 * Holds the layout state of one pivot range: a mode number, the report layout strategy that mode
 * selects, a label, and flags used when the layout is copied. setIndentedMode is the single place
 * that maps a mode to a strategy and derives the classic flag, and the constructor, resetStrategy
 * and copy all go through it. Field queries go straight to the owning PivotRange, while
 * indentation, top subtotals and blank lines are read from the current strategy. Copying runs
 * newInstance against the destination range and then copy to carry the state over.
 */
package V;

import BI.Copyable;

import W.ReportLayout1;
import W.PlainLayout;
import W.ReportLayout10;
import W.ReportLayout2;
import W.ReportLayout7;
import W.ReportLayout8;
import W.DefaultLayout;
import W.ReportLayout3;
import W.TableLayout10;
import W.TableLayout6;
import W.TableLayout7;
import W.TableLayout9;
import W.AreaLayoutStrategy;

public class PivotLayout extends BI.TrackedObject
{

    /**
     * Starts in mode 0, so a new layout gets a DefaultLayout strategy and reports itself as
     * classic.
     */
    PivotLayout(PivotRange pivotRange)
    {
        m_pivotRange = pivotRange;
        m_copy = false;
        m_isCopy = false;
        m_dstCopy = true;
        m_sLabel = null;
        resetStrategy();
    }

    /**
     * Builds the empty copy on the range that info maps m_pivotRange to. copy must then be called
     * to bring over the mode, flags and label.
     */
    public BI.InstanceCopyable newInstance(BI.CopyContext info)
    {
        return new PivotLayout((PivotRange)m_pivotRange.getDstCopy(info));
    }

    public void copy(Copyable src, BI.CopyContext info)
    {
        // src must be a PivotLayout; any other type fails this cast with ClassCastException.
        PivotLayout source = (PivotLayout)src;
        m_copy = source.m_copy;
        m_isCopy = source.m_isCopy;
        m_dstCopy = source.m_dstCopy;
        // Rebuilds the strategy for this object instead of sharing the source's. The top-subtotals
        // flag is assigned afterwards, so the source's value overrides the one setIndentedMode
        // derives from the mode.
        setIndentedMode(source.m_mode);
        m_bGenerateTopSubtotals = source.m_bGenerateTopSubtotals;
        m_sLabel = source.m_sLabel;
        super.copy(src, info);
    }

    public PivotRange getPivotRange()
    {
        return m_pivotRange;
    }

    public int getFieldCount()
    {
        return m_pivotRange.getFieldCount();
    }

    public PivotField getField(int nIndex)
    {
        return m_pivotRange.getField(nIndex);
    }

    public boolean wantAutoShowForField(int nIndex)
    {
        return m_pivotRange.getField(nIndex).isAutoShow();
    }

    /**
     * Answered by whichever strategy the current mode selected, so the result changes whenever
     * setIndentedMode runs.
     */
    protected boolean isIndentedFlag()
    {
        return m_strategy.isIndented();
    }

    protected boolean wantTopSubtotalsFlag()
    {
        return m_strategy.wantTopSubtotals();
    }

    protected ReportLayoutStrategy.EBlankLines blankLinesMode()
    {
        return m_strategy.getBlankLines();
    }

    protected void setCopy(boolean flag)
    {
        m_isCopy = flag;
    }

    protected void setDstCopy(boolean flag)
    {
        m_dstCopy = flag;
    }

    protected boolean isCopy()
    {
        return m_isCopy;
    }

    protected boolean isDstCopy()
    {
        return m_dstCopy;
    }

    /**
     * Only mode 0 sets the top-subtotals flag. Modes 1 to 10 pick ReportLayout1 to ReportLayout10,
     * 11 to 20 pick TableLayout1 to TableLayout10, 21 picks PlainLayout, and 0 or any other value
     * falls to DefaultLayout. Mode 14 gives TableLayout4 and is not classic; mode 30 gives
     * DefaultLayout but, unlike mode 0, is also not classic.
     */
    protected void setIndentedMode(short mode)
    {
        m_mode = mode;
        m_bGenerateTopSubtotals = m_mode == 0;
        switch(m_mode)
        {
        default:
            m_strategy = defaultStrategy();
            break;

        case 1:
            m_strategy = strategyForMode1();
            break;

        case 2:
            m_strategy = strategyForMode2();
            break;

        case 3:
            m_strategy = strategyForMode3();
            break;

        case 4:
            m_strategy = strategyForMode4();
            break;

        case 5:
            m_strategy = strategyForMode5();
            break;

        case 6:
            m_strategy = strategyForMode6();
            break;

        case 7:
            m_strategy = strategyForMode7();
            break;

        case 8:
            m_strategy = strategyForMode8();
            break;

        case 9:
            m_strategy = strategyForMode9();
            break;

        case 10:
            m_strategy = strategyForMode10();
            break;

        case 11:
            m_strategy = strategyForMode11();
            break;

        case 12:
            m_strategy = strategyForMode12();
            break;

        case 13:
            m_strategy = strategyForMode13();
            break;

        case 14:
            m_strategy = strategyForMode14();
            break;

        case 15:
            m_strategy = strategyForMode15();
            break;

        case 16:
            m_strategy = strategyForMode16();
            break;

        case 17:
            m_strategy = strategyForMode17();
            break;

        case 18:
            m_strategy = strategyForMode18();
            break;

        case 19:
            m_strategy = strategyForMode19();
            break;

        case 20:
            m_strategy = strategyForMode20();
            break;

        case 21:
            m_strategy = strategyForMode21();
            break;
        }
    }

    /**
     * Returns the stored number even when it lies outside 0 to 21 and the default strategy was
     * chosen.
     */
    protected short getIndentedMode()
    {
        return m_mode;
    }

    protected void resetStrategy()
    {
        setIndentedMode((short)0);
    }

    /**
     * True for mode 0, unless copy carried over a different flag from its source.
     */
    public boolean isClassic()
    {
        return m_bGenerateTopSubtotals;
    }

    protected boolean isMode21()
    {
        return m_mode == 21;
    }

    /**
     * These ranges match the TableLayout modes (11 to 20) and the ReportLayout modes (1 to 10)
     * that setIndentedMode selects.
     */
    protected boolean isModeEleventhToTwentieth()
    {
        return m_mode >= 11 && m_mode <= 20;
    }

    protected boolean isModeFirstToTenth()
    {
        return m_mode >= 1 && m_mode <= 10;
    }

    protected void setLabel(String sLabel)
    {
        m_sLabel = sLabel;
    }

    protected String getLabel()
    {
        return m_sLabel;
    }

    protected LayoutStrategy getStrategy()
    {
        return m_strategy;
    }

    /**
     * Makes a new strategy on each call from the range's current row and column field counts,
     * separate from the stored report strategy.
     */
    protected LayoutStrategy createRangeStrategy()
    {
        return new AreaLayoutStrategy(this, m_pivotRange.getRowFieldCount(), m_pivotRange.getColFieldCount());
    }

    /**
     * Also new on each call; neither this method nor createRangeStrategy replaces m_strategy.
     */
    protected LayoutStrategy createListStrategy()
    {
        return new W.ListLayoutStrategy(this);
    }

    private ReportLayoutStrategy defaultStrategy()
    {
        return new DefaultLayout(this);
    }

    private ReportLayoutStrategy strategyForMode21()
    {
        return new PlainLayout(this);
    }

    private ReportLayoutStrategy strategyForMode1()
    {
        return new ReportLayout1(this);
    }

    private ReportLayoutStrategy strategyForMode2()
    {
        return new ReportLayout2(this);
    }

    private ReportLayoutStrategy strategyForMode3()
    {
        return new ReportLayout3(this);
    }

    private ReportLayoutStrategy strategyForMode4()
    {
        return new W.ReportLayout4(this);
    }

    private ReportLayoutStrategy strategyForMode5()
    {
        return new W.ReportLayout5(this);
    }

    private ReportLayoutStrategy strategyForMode6()
    {
        return new W.ReportLayout6(this);
    }

    private ReportLayoutStrategy strategyForMode7()
    {
        return new ReportLayout7(this);
    }

    private ReportLayoutStrategy strategyForMode8()
    {
        return new ReportLayout8(this);
    }

    private ReportLayoutStrategy strategyForMode9()
    {
        return new W.ReportLayout9(this);
    }

    private ReportLayoutStrategy strategyForMode10()
    {
        return new ReportLayout10(this);
    }

    private ReportLayoutStrategy strategyForMode11()
    {
        return new W.TableLayout1(this);
    }

    private ReportLayoutStrategy strategyForMode12()
    {
        return new W.TableLayout2(this);
    }

    private ReportLayoutStrategy strategyForMode13()
    {
        return new W.TableLayout3(this);
    }

    private ReportLayoutStrategy strategyForMode14()
    {
        return new W.TableLayout4(this);
    }

    private ReportLayoutStrategy strategyForMode15()
    {
        return new W.TableLayout5(this);
    }

    private ReportLayoutStrategy strategyForMode16()
    {
        return new TableLayout6(this);
    }

    private ReportLayoutStrategy strategyForMode17()
    {
        return new TableLayout7(this);
    }

    private ReportLayoutStrategy strategyForMode18()
    {
        return new W.TableLayout8(this);
    }

    private ReportLayoutStrategy strategyForMode19()
    {
        return new TableLayout9(this);
    }

    private ReportLayoutStrategy strategyForMode20()
    {
        return new TableLayout10(this);
    }

    private final PivotRange m_pivotRange;
    /**
     * Never null after construction, since setIndentedMode assigns it in every branch.
     */
    private ReportLayoutStrategy m_strategy;
    private boolean m_copy;
    /**
     * m_isCopy starts false and m_dstCopy starts true; setCopy and setDstCopy change them, and
     * copy carries both over.
     */
    private boolean m_isCopy;
    private boolean m_dstCopy;
    private short m_mode;
    private boolean m_bGenerateTopSubtotals;
    private String m_sLabel;
}
