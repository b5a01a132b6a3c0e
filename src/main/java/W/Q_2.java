package W;

/**
 * Table layout 5 (mode 15): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class Q_2 extends V.ReportLayoutStrategy
{

    public Q_2(V.PivotLayout layout)
    {
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
