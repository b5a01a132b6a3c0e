package W;

/**
 * The plain layout (mode 21): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class PlainLayout extends V.ReportLayoutStrategy
{

    public PlainLayout(V.PivotLayout layout)
    {
        // The same settings as TableLayout1: not indented, subtotals below, no blank lines.
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
