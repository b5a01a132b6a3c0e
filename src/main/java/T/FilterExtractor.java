/*
 * Runs the filter described by a FilterInfo for a result listener.
 */
package T;

import com.mirafen.CellException;

public interface FilterExtractor
{
  void extract( FilterResultListener client, FilterInfo filterInfo )
  throws CellException;
}
