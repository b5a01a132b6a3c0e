package W;

/**
 * Table layout 6 (mode 16): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class TableLayout6 extends V.ReportLayoutStrategy
{

    public TableLayout6(V.PivotLayout layout)
    {
        // All behaviour comes from the base strategy; this class only fixes the arguments.
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
