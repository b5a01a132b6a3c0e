/*
 * Runs an advanced filter. Range text for the database, criteria and extract areas is resolved
 * into regions and packed into a shared FilterInfo. That info goes to a producer taken from the
 * calc engine. Expected order: setDatabase, setCriteria and setExtract, then getFilterInfo, then
 * extract. The producer reports matched database rows to done, which copies the columns whose
 * header text matches an extract header into the extract range.
 */
package T;

import BI.CellValue;
import BI.Group;
import BI.UnexpectedException;
import BI.FilterCondition;

import R.Cell;
import R.Sheet;
import R.CellRange;
import R.SheetOperationException;
import R.Region;
import R.EvaluatedValue;

import com.mirafen.CellException;

public class AdvancedFilter implements FilterResultListener
{
  private final CellRange targetArea;
  private final CellRange sourceArea;
  /**
   * Each region starts with a null sheet, meaning unset; the set methods clear the sheet and then
   * replace the object with a freshly resolved region.
   */
  private Region criteriaRange;
  private Region dbRange;
  private Region extractRange;
  private FilterExtractor filterProducer;
  private FilterInfo filterState = new FilterInfo();
  private String dbRangeText;
  private String criteriaText;
  private String extractText;
  /**
   * For extract column i, columnMap holds the matched database column or -1, and spanLengths holds
   * the length of a run of consecutive database columns starting at i; mapCount is the allocated
   * length of both arrays.
   */
  private int[] columnMap;
  private int mapCount;
  private int[] spanLengths;
  private int firstCol;
  private int processed;
  private FilterCondition[] comparators = null;
  private int comparatorsUsed;
  /**
   * When true, done copies the database header row into an extract header row that has no cells.
   */
  private boolean copyResults;
  private boolean dataExtracted;

  public AdvancedFilter()
  {
    dbRangeText = null;
    criteriaText = null;
    extractText = null;
    dbRange = new Region();
    criteriaRange = new Region();
    extractRange = new Region();
    columnMap = null;
    mapCount = 0;
    spanLengths = null;
    targetArea = new CellRange();
    sourceArea = new CellRange();
    copyResults = false;
    dataExtracted = false;
  }

  public AdvancedFilter( boolean copyResults )
  {
    this();
    this.copyResults = copyResults;
  }

  /**
   * Throws unless the info's database and criteria regions both have a sheet and both books share
   * the same non-null group; dataExtracted is cleared first, so it reads false after any check.
   */
  protected
  void checkRanges( FilterInfo filterInfo )
  throws UnexpectedException
  {
    dataExtracted = false;
    Region dbRange = filterInfo.getDBRegion();
    Region criteriaRange = filterInfo.getCriteriaRegion();

    Group group = dbRange.m_sheet != null ? dbRange.m_sheet.m_book.getGroup() : null;
    if ( dbRange.m_sheet != null &&     /* db range has been set */
         criteriaRange.m_sheet != null && /* criteria range has been set */
         group != null &&
         group == criteriaRange.m_sheet.m_book.getGroup() )
      return;

    throw new UnexpectedException( UnexpectedException.eGeneric );
  }

  public void
  extract( FilterInfo filterInfo )
  throws CellException
  {
    checkRanges( filterInfo );
    //  Preserve the number of comparators used across the producer run
    int usedCount = comparatorsUsed;
    getFilterProducer().extract( this, filterInfo );
    // The count saved before the run is written back afterwards, so changes made during the run do
    // not persist; if the producer throws, the restore is skipped.
    comparatorsUsed = usedCount;
  }

  public int getNumComparatorsUsed()
  {
    return comparatorsUsed;
  }

  public void setNumComparatorsUsed( int num ) {
    this.comparatorsUsed = num;
  }

  public int getNumComparators()
  {
    if ( comparators == null )
      return 0;
    return comparators.length;
  }

  public FilterCondition getComparator( int i )
  {
    return comparators[ i ];
  }

  public FilterCondition[] getComparators()
  {
    return comparators;
  }

  public void setComparators( FilterCondition[] comparators )
  {
    this.comparators = comparators;
  }

  protected
  final Region dbRegion()
  {
    return dbRange;
  }

  protected
  final Region criteriaRegion()
  {
    return criteriaRange;
  }

  protected
  final int getFirstCol()
  {
    return firstCol;
  }

  protected
  final int setFirstCol( int firstCol )
  {
    this.firstCol = firstCol;
    return this.firstCol;
  }

  protected
  final void setCriteriaText( String text )
  {
    criteriaText = text;
  }

  protected
  final void setDbRangeText( String text )
  {
    dbRangeText = text;
  }

  protected
  FilterInfo filterInfo()
  {
    return filterState;
  }

  /**
   * Every call re-initialises and returns the same filterState, so an info taken from an earlier
   * call now carries these arguments.
   */
  public
  FilterInfo getFilterInfo( boolean function, boolean uniqueRecords )
  {
    filterState.init( this, dbRange, criteriaRange, extractRange, function, uniqueRecords );
    return filterState;
  }

  /**
   * Fixed-values form: the info gets the two values, the column and the join flag, and uses the
   * database region for its criteria and extract regions.
   */
  public
  FilterInfo getFilterInfo( CellValue value1, CellValue value2, int column, boolean join )
  {
    filterState.init( this, dbRange, value1, value2, column, join );
    return filterState;
  }

  /**
   * Created on the first call from the calc engine of the database region's book, so the database
   * range must already be set; later calls return the same producer.
   */
  public
  FilterExtractor getFilterProducer()
  {
    if ( filterProducer == null )
      filterProducer = dbRange.m_sheet.m_book.getCalcEngine().createFilterProducer();

    return filterProducer;
  }

  protected
  void setProcessed( int processed )
  {
    this.processed = processed;
  }

  public boolean
  dataWasExtracted()
  {
    return dataExtracted;
  }

  protected
  void setDataExtracted( boolean dataExtracted )
  {
    this.dataExtracted = dataExtracted;
  }

  public
  void setCriteria( Sheet sheet, String rangeText )
  throws CellException
  {
    // Null or empty text leaves the criteria unset.
    applyCriteria( sheet, rangeText, sheet.getBook().getGroup().getBasicLocaleInfo(1 << 29) );
  }

  /**
   * The sheet and text are cleared before resolving, so text that fails to resolve leaves the
   * criteria unset; a result with more than one area is still assigned, but its text stays empty
   * and CellException 14 is thrown.
   */
  private void applyCriteria(Sheet sheet, String rangeText, BI.LocaleInfo locale)
  throws CellException
  {
    this.criteriaRange.m_sheet = null;
    this.criteriaText = "";
    if ((rangeText != null) && (rangeText.length() != 0))
    {
      this.criteriaRange = resolveRange(sheet, rangeText, locale);
      if (this.criteriaRange.getAreaCount() == 1)
        this.criteriaText = rangeText;
      else
        throw new CellException((short) 14);
    }
  }

  public
  void setDatabase( Sheet sheet, String rangeText )
  throws CellException
  {
    applyDatabase( sheet, rangeText, sheet.getBook().getGroup().getBasicLocaleInfo(1 << 29) );
  }

  private
  void applyDatabase( Sheet sheet, String rangeText, BI.LocaleInfo locale )
  throws CellException
  {
    this.dbRange.m_sheet = null;
    this.dbRangeText = "";
    if (( rangeText != null ) && ( rangeText.length() != 0 ))
    {
      this.dbRange = resolveRange( sheet, rangeText, locale );
      if (this.dbRange.getAreaCount() == 1)
        this.dbRangeText = rangeText;
      else
        throw new CellException( (short) 14 );
    }
  }

  public
  void setExtract( Sheet sheet, String rangeText )
  throws CellException
  {
    applyExtract( sheet, rangeText, sheet.getBook().getGroup().getBasicLocaleInfo(1 << 29) );
  }

  private
  void applyExtract( Sheet sheet, String rangeText, BI.LocaleInfo locale )
  throws CellException
  {
    this.extractRange.m_sheet = null;
    this.extractText = "";
    if (( rangeText != null ) && ( rangeText.length() != 0 ))
    {
      this.extractRange = resolveRange( sheet, rangeText, locale );
      if ( extractRange.getAreaCount() == 1 )
        extractText = rangeText;
      else
        throw new CellException( (short) 14 );
    }
  }

  /**
   * Evaluates the text as a formula relative to the given sheet at row 0, column 0; only a region
   * result on a sheet of the same book is returned, and anything else, such as a reference into
   * another book, throws CellException 7.
   */
  Region
  resolveRange( Sheet sheet, String rangeStr, BI.LocaleInfo locale )
  throws CellException
  {
    EvaluatedValue res = sheet.m_book.getCalcEngine().evaluate( rangeStr,
                                                         sheet,
                                                         0,
                                                         0,
                                                         false,
                                                         locale );
    Region range = new Region();

    if ( res.getRegion( range ) && range.m_sheet != null && range.m_sheet.getBook() == sheet.getBook() )
    {
      return range; //resolved range
    }

    throw new CellException( (short) 7 );
  }

  /* match:
   *
   * returns -1 if nothing matched
   */
  public static int
  match( BI.TextBuffer str, Sheet sheet, CellRange area )
  {
    // Only the area's first row is searched, left to right, so the first equal text cell wins; the
    // result is an absolute sheet column.
    int row = area.getRow1();
    int col2 = area.getCol2();

    for ( int col = area.getCol1(); col <= col2; ++col )
    {
      Cell cell = sheet.getCell( row, col );

      if ( cell != null && cell.isText() )
        if ( str.compare( sheet.getBook().getGroup(), cell.m_text ) == 0 )
          return col;
    }

    return -1;
  }

  public void
  done( int numRowsMatched, int[] matchedRows )
  throws CellException
  {
    //  Copy column headers

    CellRange dbArea = dbRange.getArea( 0 );
    Sheet dbSheet = dbRange.m_sheet;

    Group group = dbSheet.getBook().getGroup();
    int row1 = dbArea.getRow1();
    int col1 = dbArea.getCol1();
    int col2 = dbArea.getCol2();

    CellRange extractArea = extractRange.getArea( 0 );
    Sheet extractSheet = extractRange.m_sheet;

    // Both regions must be set and their books must share one group.
    if ( dbSheet == null || extractSheet == null || dbSheet.getBook().getGroup() == null ||
        group != extractRange.m_sheet.m_book.getGroup() )
      throw new UnexpectedException( UnexpectedException.eGeneric );

    int extractRow1 = extractArea.getRow1();
    int extractRow2 = extractArea.getRow2();
    int extractCol1 = extractArea.getCol1();
    int extractCol2 = extractArea.getCol2();

    //  if extract range has a single cell - expand to db column width

    if ( extractArea.isSingleCell() )
      extractCol2 = extractCol1 + col2 - col1;

    // For a single-cell extract at column 10 over database columns 2 to 5, extractCol2 becomes 13
    // and extractNrCols is 4; a single-row extract then runs down to row 1048575 and is cleared to
    // there.
    int extractNrCols = extractCol2 + 1 - extractCol1;

    //  if extract range has a single row use expand to infinity

    if ( extractRow2 == extractRow1 )
      extractRow2 = 1048575;  // move to last row to expand as needed

    //  when copying results, copy the db headers into an empty extract header row

    if ( copyResults )
    {

      // Any existing cell in the extract header row, whatever it holds, counts as non-empty and
      // prevents the header copy.
      boolean isEmpty = true;
      for ( int col = extractCol1; col <= extractCol2; ++col )
        if ( extractSheet.getCell( extractRow1, col ) != null )
        {
          isEmpty = false;
          break;
        }

      if ( isEmpty )
      {
        //          Copy headers over

        targetArea.set( extractRow1, extractCol1, extractRow1, extractCol2 );
        sourceArea.set( row1, col1, row1, col2 );
        extractSheet.copyRange( targetArea, dbSheet, sourceArea, null,
                                (short) 0,
                                false,
                                (short) 6, false );
      }
    }

    //  clear previously extracted rows

    extractSheet.clear( extractRow1+1, extractCol1, extractRow2,  extractCol2, false, (short) 0, (short) 7, false );

    //  need to map range columns to db columns.
    //  optimize for copying consecutive groups of columns

    if ( extractNrCols > mapCount )
    {
      // The arrays only grow; a narrower extract reuses them and ignores entries past
      // extractNrCols.
      columnMap = new int[ extractNrCols ] ;
      spanLengths = new int[ extractNrCols ] ;
      mapCount = extractNrCols;
    }

    int col = extractCol1;

    // columnMap[i] describes sheet column extractCol1 + i; an empty, non-text or unknown header
    // maps to -1 and that column stays blank.
    for ( int i=0; col <= extractCol2; col++, i++ )
    {
      Cell cell = extractSheet.getCell( extractRow1, col );

      if ( (cell != null ) && cell.isText() )
        columnMap[ i ] = match( cell.m_text, dbSheet, dbArea );
      else
        columnMap[ i ] = -1;
    }

    //  count spans of columns

    int start = 0;
    // Only the first index of each run keeps a positive length. Example: columnMap [3,4,5,-1,7,6]
    // ends as spanLengths [3,0,0,0,1,1] and columnMap [3,-1,-1,-1,7,6]. That gives one copy of
    // database columns 3 to 5 and single copies of 7 and 6.
    for ( int i=0; i < extractNrCols; ++i )
    {
      if ( i == start ) //  first col in row
      {
        if ( columnMap[ i ] == -1  )
          spanLengths[ start ] = 0;
        else
          spanLengths[ start ] = 1;
      }
      else
        //  if we have the next column from the column in prev set spanLengths
        //  on current start to count + 1
        if ( columnMap[ i - 1 ] >= 0 && columnMap[ i ] == (columnMap[ i - 1 ] + 1 ) )
        {
          spanLengths[ start ]++;
          spanLengths[ i ] = 0;
        }
        else
          if ( columnMap[ i ] == -1 )
          {
            // An unmatched column ends the run: every index after start up to and including i is
            // marked empty, and the next index begins a new run.
            ++start;
            while ( start <= i )
            {
              spanLengths[ start ] = 0;
              columnMap[ start ] = -1;
              ++start;
            }
          }
          else
          {
            // A matched but non-consecutive column ends the run and starts a new run of length 1
            // at i.
            ++start;
            while ( start < i )
            {
              spanLengths[ start ] = 0;
              columnMap[ start ] = -1;
              ++start;
            }

            spanLengths[ start ] = 1;
          }
    }

    //  end count spans of columns

    int row = extractRow1 + numRowsMatched;

    // Rows are filled from the last match upwards. If they would pass extractRow2, only the first
    // matches that fit are written. Example: extractRow1 10, extractRow2 12 and 4 matches give row
    // 14, so toBeProcessed drops to 2 and matches 0 and 1 go to rows 11 and 12.
    int toBeProcessed = numRowsMatched;
    if ( row > extractRow2 )
    {
      toBeProcessed -= row - extractRow2;
      row = extractRow2;
    }

    while ( toBeProcessed-- > 0 )
    {
      // Columns are walked right to left in step with i, so col equals extractCol1 + i whenever
      // spanLengths[i] is read.
      col = extractCol2;  // go from right to left

      int i = extractNrCols;

      while ( i-- > 0 )
      {
        if ( spanLengths[ i ] > 0 )
        {
          //  copy the span of columns for this row

          targetArea.set( row, col,
                           row, col + spanLengths[ i ] - 1 );
          sourceArea.set( matchedRows[ toBeProcessed ], columnMap[ i ],
                        matchedRows[ toBeProcessed], columnMap[ i ] + spanLengths[ i ] -1 );
          extractSheet.copyRange( targetArea, dbSheet, sourceArea, null,
                                  (short) 0,
                                  false,
                                  (short) 6, false );
        }

        col--;
      }

      row--;
    }

    // Thrown only after the rows that fit have been written.
    if ( extractRow1 + numRowsMatched > extractRow2 )
      throw new SheetOperationException( SheetOperationException.ePasteOverflowsSheet ); //  rows would go past the extract range

    processed = numRowsMatched;
  }
}
