package W;

/**
 * Report layout 3 (mode 3): rows indented by field, subtotals heading their items, a blank
 * line after each item of the outer field.
 */
public class ReportLayout3 extends V.ReportLayoutStrategy
{

    public ReportLayout3(V.PivotLayout layout)
    {
        // Identical arguments to the other report layouts; only the mode number sets it apart.
        super(layout, true, true, V.ReportLayoutStrategy.EBlankLines.eAfterItems);
    }
}
