package W;

/**
 * The default layout (mode 0): rows not indented, subtotals heading their items, no blank lines.
 */
public class I_2 extends V.ReportLayoutStrategy
{

    public I_2(V.PivotLayout layout)
    {
        super(layout, false, true, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
