package W;

/**
 * Table layout 7 (mode 17): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class TableLayout7 extends V.ReportLayoutStrategy
{

    public TableLayout7(V.PivotLayout layout)
    {
        // All behaviour comes from the base strategy; this class only fixes the arguments.
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
