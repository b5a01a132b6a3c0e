package W;

/**
 * Table layout 8 (mode 18): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class U_2 extends V.ReportLayoutStrategy
{

    public U_2(V.PivotLayout layout)
    {
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
