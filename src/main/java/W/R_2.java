package W;

/**
 * Table layout 6 (mode 16): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class R_2 extends V.ReportLayoutStrategy
{

    public R_2(V.PivotLayout layout)
    {
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
