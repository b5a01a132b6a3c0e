package W;

/**
 * Table layout 3 (mode 13): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class O_2 extends V.ReportLayoutStrategy
{

    public O_2(V.PivotLayout layout)
    {
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
