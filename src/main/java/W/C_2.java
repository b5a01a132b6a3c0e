package W;

/**
 * The plain layout (mode 21): one column per row field, subtotals below their items, no blank
 * lines.
 */
public class C_2 extends V.ReportLayoutStrategy
{

    public C_2(V.PivotLayout layout)
    {
        super(layout, false, false, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
