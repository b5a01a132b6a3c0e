package V;

/**
 * The controller of a sheet's pivot range view: it works for the sheet controller that made it.
 */
public class BC
  extends M.Q_2
{
  final R.FD sheetController;

  public BC(R.FD sheetController, PivotRangeView view)
  {
    super(view);
    this.sheetController = sheetController;
  }
}
