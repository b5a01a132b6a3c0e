package W;

/**
 * Table layout 4 (mode 14): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class TableLayout4 extends V.ReportLayoutStrategy
{

    public TableLayout4(V.PivotLayout layout)
    {
        // All behaviour comes from the base strategy; this class only fixes the arguments.
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
