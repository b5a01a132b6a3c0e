package W;

/**
 * Table layout 4 (mode 14): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class P_2 extends V.ReportLayoutStrategy
{

    public P_2(V.PivotLayout layout)
    {
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
