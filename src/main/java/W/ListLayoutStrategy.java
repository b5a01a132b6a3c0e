package W;

/**
 * The strategy that lays a pivot range out as a list.
 */
public class ListLayoutStrategy extends V.LayoutStrategy
{

    public ListLayoutStrategy(V.PivotLayout layout)
    {
        // Takes only the layout and keeps no settings of its own.
        super(layout);
    }
}
