package W;

/**
 * Report layout 10 (mode 10): rows indented by field, subtotals heading their items, a blank
 * line after each item of the outer field.
 */
public class ReportLayout10 extends V.ReportLayoutStrategy
{

    public ReportLayout10(V.PivotLayout layout)
    {
        // Indented, with top subtotals and blank lines after items, like layouts 1 to 9.
        super(layout, true, true, V.ReportLayoutStrategy.EBlankLines.eAfterItems);
    }
}
