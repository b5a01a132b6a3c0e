package W;

/**
 * Table layout 10 (mode 20): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class TableLayout10 extends V.ReportLayoutStrategy
{

    public TableLayout10(V.PivotLayout layout)
    {
        // All behaviour comes from the base strategy; this class only fixes the arguments.
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
