package T;

import com.mirafen.CellException;

/**
 * Runs filterInfo and passes the matches to client.done.
 */
public interface P_2
{
  void extract( G_2 client, FilterInfo filterInfo )
  throws CellException;
}
