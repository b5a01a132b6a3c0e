package S;

/**
 * The scripting object of a drawing (Drawing.API); R.FormControlDrawingAPI adds the form controls and charts of a sheet.
 */
public interface DrawingAPI
{
  /**
   * Drawing.API locks through the drawing; pair each call with releaseLock.
   */
  void getLock();

  void releaseLock();
}
