package W;

/**
 * The default layout (mode 0): rows not indented, subtotals heading their items, no blank lines.
 */
public class DefaultLayout extends V.ReportLayoutStrategy
{

    public DefaultLayout(V.PivotLayout layout)
    {
        // Unlike the report layouts: not indented and without blank lines, but subtotals still
        // head their items.
        super(layout, false, true, V.ReportLayoutStrategy.EBlankLines.eNone);
    }
}
