package W;

/**
 * Table layout 1 (mode 11): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class TableLayout1 extends V.ReportLayoutStrategy
{

    public TableLayout1(V.PivotLayout layout)
    {
        // The same settings as PlainLayout: not indented, subtotals below, no blank lines.
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
