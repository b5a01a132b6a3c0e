package S;

/**
 * The scripting object of a drawing (II_2.API); R.HF adds the form controls and charts of a sheet.
 */
public interface CI_2
{
  void getLock();

  void releaseLock();
}
