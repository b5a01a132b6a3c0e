package W;

/**
 * Table layout 9 (mode 19): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class TableLayout9 extends V.ReportLayoutStrategy
{

    public TableLayout9(V.PivotLayout layout)
    {
        // All behaviour comes from the base strategy; this class only fixes the arguments.
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
