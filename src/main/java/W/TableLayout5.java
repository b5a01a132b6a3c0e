package W;

/**
 * Table layout 5 (mode 15): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class TableLayout5 extends V.ReportLayoutStrategy
{

    public TableLayout5(V.PivotLayout layout)
    {
        // All behaviour comes from the base strategy; this class only fixes the arguments.
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
