package V;

/**
 * The controller of a sheet's pivot range view: it works for the sheet controller that made it.
 */
public class PivotRangeController
  extends M.Q_2
{
  final R.FD sheetController;

  public PivotRangeController(R.FD sheetController, PivotRangeView view)
  {
    super(view);
    this.sheetController = sheetController;
  }
}
