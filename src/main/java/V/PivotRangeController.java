package V;

/**
 * The controller of a sheet's pivot range view: it works for the sheet controller that made it.
 */
public class PivotRangeController
  extends M.ViewController
{
  /**
   * The sheet controller that made this controller; it is set once and never replaced.
   */
  final R.SheetController sheetController;

  public PivotRangeController(R.SheetController sheetController, PivotRangeView view)
  {
    super(view);
    this.sheetController = sheetController;
  }
}
