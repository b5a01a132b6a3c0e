package W;

/**
 * Report layout 5 (mode 5): rows indented by field, subtotals heading their items, a blank
 * line after each item of the outer field.
 */
public class A_2 extends V.ReportLayoutStrategy
{

    public A_2(V.PivotLayout layout)
    {
        super(layout, true, true, V.ReportLayoutStrategy.EBlankLines.eAfterItems);
    }
}
