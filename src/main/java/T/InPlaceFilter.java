/*
 * Filters the database range in place, using the database region as the extract region. Rows
 * between and after matches are hidden, and matched rows are unhidden only when showRows is set.
 */
package T;

import BI.Group;

import R.InvalidArgumentException;
import R.Sheet;
import R.CellRange;
import R.Region;

import com.mirafen.CellException;

public class InPlaceFilter extends AdvancedFilter
{
  private boolean showRows;

  protected void setShowRows( boolean show ) {
    showRows = show;
  }
  
  public
  FilterInfo getFilterInfo( boolean function, boolean uniqueRecords )
  {
//  use the db region as extract region
    FilterInfo filterState = filterInfo();
    filterState.init( this, dbRegion(), criteriaRegion(), dbRegion(), function, uniqueRecords );
    return filterState;
  }

  protected
  void checkRanges( FilterInfo filterInfo )
  throws InvalidArgumentException
  {
    // Set before the check, unlike AdvancedFilter, which resets it.
    setDataExtracted( true );
    Region dbRange = filterInfo.getDBRegion();
    Region criteriaRange = filterInfo.getCriteriaRegion();

    Group group = dbRange.m_sheet != null ? dbRange.m_sheet.m_book.getGroup() : null;
    if ( dbRange.m_sheet != null &&     /* db range has been set */
         criteriaRange.m_sheet != null && /* criteria range has been set */
         group != null &&
         group == criteriaRange.m_sheet.m_book.getGroup() )
      return;

    throw new InvalidArgumentException( InvalidArgumentException.eGeneric );
  }

  /**
   * Matched rows must be ascending. Example: database rows 0 to 10 with matches 2, 3, 4 and 7 hide
   * rows 1, 5 to 6 and 8 to 10; header row 0 is never hidden because lastRow starts there.
   */
  public void
  done( int numRowsMatched, int[] matchedRows )
  throws CellException
  {    
    Sheet dbSheet = dbRegion().m_sheet;
    CellRange dbArea = dbRegion().getArea( 0 );    
    int lastRow = dbArea.getRow1();
    int row;
    
    for ( int i=0; i < numRowsMatched; ++i )
    {
      row = matchedRows[i];
//  hide preceding block
      if ( row != lastRow + 1 )
        dbSheet.setRowHidden( lastRow + 1, row - 1, true );

      int start = row;
      int j = i + 1;
      // Extends the run while the next match is the next row, advancing i so the run is not
      // visited again.
      while ( j < numRowsMatched && row + 1 == matchedRows[j] )
      {
        ++row;
        ++i;
        ++j;
      }
      
      if ( showRows )
        dbSheet.setRowHidden( start, row, false );
      lastRow = row;
    }
    
    if ( lastRow != dbArea.getRow2() )
      dbSheet.setRowHidden( lastRow + 1, dbArea.getRow2(), true );
    
    setProcessed( numRowsMatched );
    // True only when fewer rows matched than the range has below its header row.
    setDataExtracted( numRowsMatched < dbArea.getNrRows() -1 );
  }
}
