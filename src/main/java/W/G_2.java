package W;

/**
 * Report layout 7 (mode 7): rows indented by field, subtotals heading their items, a blank
 * line after each item of the outer field.
 */
public class G_2 extends V.ReportLayoutStrategy
{

    public G_2(V.PivotLayout layout)
    {
        super(layout, true, true, V.ReportLayoutStrategy.EBlankLines.eAfterItems);
    }
}
