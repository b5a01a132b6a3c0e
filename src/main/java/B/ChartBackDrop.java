package B;

/**
 * The fill and line of a chart element as a drawing back; owner is the element, may be null.
 */
public class ChartBackDrop extends S.BackDrop
{
	public ChartBackDrop(AreaFormat owner, O.FillFormat fill, O.ShapeLine pen)
	{
		// owner is not kept; only fill and pen reach the base class.
		super(fill, pen);
	}
}
