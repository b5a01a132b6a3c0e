package W;

/**
 * Table layout 9 (mode 19): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class V_2 extends V.ReportLayoutStrategy
{

    public V_2(V.PivotLayout layout)
    {
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
