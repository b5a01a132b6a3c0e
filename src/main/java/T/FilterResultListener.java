package T;

import com.mirafen.CellException;

/**
 * The producer's callback, receiving the count and indexes of matching rows.
 */
public interface FilterResultListener
{
  //  Called by the producer with the extracted rows, in sheet order.

  void done( int numRowsInUse, int[] rows )
  throws CellException;

}
