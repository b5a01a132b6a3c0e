package S;

/**
 * The scripting object of a drawing (II_2.API); R.HF adds the form controls and charts of a sheet.
 */
public interface DrawingAPI
{
  void getLock();

  void releaseLock();
}
