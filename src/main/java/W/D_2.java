package W;

/**
 * Report layout 10 (mode 10): rows indented by field, subtotals heading their items, a blank
 * line after each item of the outer field.
 */
public class D_2 extends V.S_2
{

    public D_2(V.PivotLayout layout)
    {
        super(layout, true, true, V.S_2.EBlankLines.eAfterItems);
    }
}
