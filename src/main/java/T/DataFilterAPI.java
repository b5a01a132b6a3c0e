/*
 * Exposes a data filter's range, its column filters by index, and stopping it.
 */
package T;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

public abstract interface DataFilterAPI
{
  void stop()
  throws CellException;

  RangeRef getRange();

  int getNumFilters();

  ColumnFilterAPI getFilter( int i )
  throws CellException;
}
