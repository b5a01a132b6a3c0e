package W;

/**
 * Table layout 8 (mode 18): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class TableLayout8 extends V.ReportLayoutStrategy
{

    public TableLayout8(V.PivotLayout layout)
    {
        // All behaviour comes from the base strategy; this class only fixes the arguments.
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
