package V;

/**
 * The view of a sheet's pivot ranges over the sheet view; its controller is a PivotRangeController.
 */
public class PivotRangeView extends M.ModelView
{
	/**
	 * Model and adapter go to ModelView as they are; this view keeps no state of its own.
	 */
	public PivotRangeView(Object model, M.ViewAdapter adapter)
	{
		super(model, adapter);
	}
}
