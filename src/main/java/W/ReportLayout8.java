package W;

/**
 * Report layout 8 (mode 8): rows indented by field, subtotals heading their items, a blank
 * line after each item of the outer field.
 */
public class ReportLayout8 extends V.ReportLayoutStrategy
{

    public ReportLayout8(V.PivotLayout layout)
    {
        // The same settings as the other report layouts; only the mode differs.
        super(layout, true, true, V.ReportLayoutStrategy.EBlankLines.eAfterItems);
    }
}
