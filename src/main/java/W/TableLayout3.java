package W;

/**
 * Table layout 3 (mode 13): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class TableLayout3 extends V.ReportLayoutStrategy
{

    public TableLayout3(V.PivotLayout layout)
    {
        // All behaviour comes from the base strategy; this class only fixes the arguments.
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
