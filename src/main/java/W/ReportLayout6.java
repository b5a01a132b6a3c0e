package W;

/**
 * Report layout 6 (mode 6): rows indented by field, subtotals heading their items, a blank
 * line after each item of the outer field.
 */
public class ReportLayout6 extends V.ReportLayoutStrategy
{

    public ReportLayout6(V.PivotLayout layout)
    {
        // The same settings as the other report layouts; only the mode differs.
        super(layout, true, true, V.ReportLayoutStrategy.EBlankLines.eAfterItems);
    }
}
