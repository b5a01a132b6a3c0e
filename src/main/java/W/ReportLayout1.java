package W;

/**
 * Report layout 1 (mode 1): rows indented by field, subtotals heading their items, a blank
 * line after each item of the outer field.
 */
public class ReportLayout1 extends V.ReportLayoutStrategy
{

    public ReportLayout1(V.PivotLayout layout)
    {
        // The same settings as every other report layout; only the mode differs.
        super(layout, true, true, V.ReportLayoutStrategy.EBlankLines.eAfterItems);
    }
}
