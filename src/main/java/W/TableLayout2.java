package W;

/**
 * Table layout 2 (mode 12): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class TableLayout2 extends V.ReportLayoutStrategy
{

    public TableLayout2(V.PivotLayout layout)
    {
        // All behaviour comes from the base strategy; this class only fixes the arguments.
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
