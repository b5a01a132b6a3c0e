package W;

/**
 * Report layout 10 (mode 10): rows indented by field, subtotals heading their items, a blank
 * line after each item of the outer field.
 */
public class D_2 extends V.ReportLayoutStrategy
{

    public D_2(V.PivotLayout layout)
    {
        super(layout, true, true, V.ReportLayoutStrategy.EBlankLines.eAfterItems);
    }
}
