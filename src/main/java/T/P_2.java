package T;

import com.mirafen.CellException;

/**
 * Runs filterInfo and passes the matches to client.done.
 */
public interface P_2
{
  void extract( FilterResultListener client, FilterInfo filterInfo )
  throws CellException;
}
