package W;

/**
 * Table layout 10 (mode 20): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class M_2 extends V.ReportLayoutStrategy
{

    public M_2(V.PivotLayout layout)
    {
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
