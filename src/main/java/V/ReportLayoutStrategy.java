package V;

/**
 * The layout strategy of one report layout mode: whether its rows are indented by field, whether
 * subtotals head their items, and where blank lines go.
 */
public abstract class ReportLayoutStrategy extends LayoutStrategy
{

    /**
     * Either no blank lines, or a blank line after each item of the outer field.
     */
    public enum EBlankLines
    {
        eNone,
        eAfterItems
    }

    /**
     * The settings are fixed at construction; each subclass passes its own and has no setters.
     */
    protected ReportLayoutStrategy(PivotLayout layout, boolean bIndented, boolean bTopSubtotals, EBlankLines eBlankLines)
    {
        super(layout);
        m_bIndented = bIndented;
        m_bTopSubtotals = bTopSubtotals;
        m_eBlankLines = eBlankLines;
    }

    boolean isIndented()
    {
        return m_bIndented;
    }

    boolean wantTopSubtotals()
    {
        return m_bTopSubtotals;
    }

    EBlankLines getBlankLines()
    {
        return m_eBlankLines;
    }

    private final boolean m_bIndented;
    private final boolean m_bTopSubtotals;
    private final EBlankLines m_eBlankLines;
}
