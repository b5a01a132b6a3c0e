/*
 * Intersects the row sets from successive producer runs: the first done stores its rows, and each
 * later one keeps only rows also in the new set; hasMore and next iterate the result, and reset
 * starts over.
 */
package T;

import R.InvalidArgumentException;

import com.mirafen.CellException;

public class IntersectionFilter extends AdvancedFilter
{
  private int[] rows;
  private int count;
  private int curr;

  IntersectionFilter(){}

  protected
  void checkRanges( FilterInfo filterInfo )
  throws InvalidArgumentException
  {
    // no range checks here
  }

  protected
  void reset() {
    rows = null;
    count = 0;
    curr = 0;
  }

  protected
  boolean hasMore() {
    return curr < count;
  }

  protected
  int next() {
    return rows[curr++];
  }
  
  protected
  boolean isEmpty() {
    return rows == null;
  }
  
  /* keeps only the rows present both in the rows kept so far
   * and in the passed buffer
   */
  public
  void done( int n, int[] rows )
  throws CellException
  {
    if ( this.rows == null )
    {
      this.rows = new int[n];
      this.count = n;
      System.arraycopy( rows, 0, this.rows, 0, n );
      return;
    }

    int[] common = new int[this.count + n];
    int i = 0, j = 0, k = 0;
    // Both arrays must be ascending for this merge walk. Example: kept 2, 5, 7 and new 3, 5, 7, 9
    // leave 5 and 7.
    while ( i < this.count && j < n )
    {
      if (rows[j] < this.rows[i])
        {
          j++;
          continue;
        }
      if (this.rows[i] < rows[j])
        {
          i++;
          continue;
        }
      common[k++] = rows[j++];
      ++i;
    }

    this.count= k;

    this.rows = new int[ this.count ];
    System.arraycopy( common, 0, this.rows, 0, this.count );    
  } 
}
