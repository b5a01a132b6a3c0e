package W;

/**
 * The strategy that lays a pivot range out as a list.
 */
public class W_2 extends V.LayoutStrategy
{

    public W_2(V.PivotLayout layout)
    {
        super(layout);
    }
}
