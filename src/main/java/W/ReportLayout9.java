package W;

/**
 * Report layout 9 (mode 9): rows indented by field, subtotals heading their items, a blank
 * line after each item of the outer field.
 */
public class ReportLayout9 extends V.ReportLayoutStrategy
{

    public ReportLayout9(V.PivotLayout layout)
    {
        // Identical arguments to the other report layouts; only the mode number sets it apart.
        super(layout, true, true, V.ReportLayoutStrategy.EBlankLines.eAfterItems);
    }
}
