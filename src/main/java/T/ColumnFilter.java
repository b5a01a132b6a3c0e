package T;

import BI.CopyUtil;
import BI.TrackedObject;
import BI.CellValue;
import BI.CopyContext;
import BI.Copyable;
import BI.InstanceCopyable;

import R.Cell;
import R.RecordReader;
import R.Sheet;
import R.RecordWriter;
import R.CellRange;
import R.DropDown;

import com.mirafen.CellException;

import java.util.ArrayList;

/**
 * Autofilter of one database column: up to two criteria joined by AND or OR, the column's values
 * for its drop-down, and the drop-down it is shown by. Operator codes: 1 &lt;, 2 =, 3 &lt;=, 4 &gt;,
 * 5 &lt;&gt;, 6 &gt;=.
 */
public class ColumnFilter extends TrackedObject
{
  /**
   * Indexed by operator code; index 0 stands for "no criterion".
   */
  private static final String[] OPERATORS = { null, "<", "=", "<=", ">", "<>", ">=" };

  /**
   * One criterion: its operator code and, in entry, its text as the filter engine reads it (operator,
   * then value).
   */
  public static class Criterion
  {
    short op;
    String value;
    public final CellValue entry = new CellValue();

    void set( short op, String value )
    {
      this.op = op;
      this.value = value;
      // Example: op 4 with value "10" gives the entry ">10". With op 2 and a null value it gives
      // "=", which matches empty cells.
      entry.setValue( new BI.TextBuffer( OPERATORS[op] + ( null != value ? value : "" ) ) );
    }

    void clear()
    {
      op = 0;
      value = null;
      // The entry is reset to an empty CellValue as well.
      entry.copy( new CellValue() );
    }

    void copy( Criterion other )
    {
      op = other.op;
      value = other.value;
      entry.copy( other.entry );
    }

    boolean isEmpty()
    {
      return 0 == op;
    }

    String text()
    {
      // Null for an empty criterion. Otherwise it is the same text as the entry, e.g. op 3 with a
      // null value gives "<=".
      return isEmpty() ? null : OPERATORS[op] + ( null != value ? value : "" );
    }
  }

  /**
   * The filters of a DataFilter, in column order.
   */
  public static class Array
  {
    private final ArrayList<ColumnFilter> filters = new ArrayList<ColumnFilter>();

    public int getSize()
    {
      return filters.size();
    }

    public ColumnFilter get( int index )
    {
      return filters.get( index );
    }

    public int find( ColumnFilter filter )
    {
      // Uses equals, returning -1 when the filter is absent.
      return filters.indexOf( filter );
    }

    public void add( ColumnFilter filter )
    {
      filters.add( filter );
    }

    public void insert( ColumnFilter filter, int index )
    {
      filters.add( index, filter );
    }

    public void clear()
    {
      filters.clear();
    }

    public void copy( Array source, CopyContext info )
    {
      filters.clear();
      for ( ColumnFilter filter : source.filters )
        filters.add( (ColumnFilter) filter.getDstCopy( info ) );
    }
  }

  private final DataFilter owner;
  private final FilterListState state = new FilterListState( this );
  private final Criterion first = new Criterion();
  private final Criterion second = new Criterion();
  /**
   * A new filter joins its criteria by AND.
   */
  private boolean join = true;
  /**
   * Items or percent of a top 10 filter, 0 when it is not one.
   */
  private int top10;
  private boolean bottom;
  private boolean percent;
  private int headerRow;
  private DropDown comboBox;
  private FilterListHandler handler;
  /**
   * The column's values in list order, null until asked for after a change.
   */
  private ArrayList<CellValue> values;
  private boolean blanks;
  private API api;

  public ColumnFilter( DataFilter owner )
  {
    this.owner = owner;
  }

  protected ColumnFilter( ColumnFilter source, CopyContext info )
  {
    super( source, info );
    // The owner is copied through the same context, so a copied filter refers to the copy of its
    // DataFilter.
    owner = (DataFilter) source.owner.getDstCopy( info );
  }

  @Override
  protected InstanceCopyable newCopy( CopyContext info )
  {
    return new ColumnFilter( this, info );
  }

  @Override
  protected void copyFields( Copyable source, CopyContext info )
  {
    ColumnFilter other = (ColumnFilter) source;
    state.setColumn( other.state.getColumn() );
    first.copy( other.first );
    second.copy( other.second );
    join = other.join;
    top10 = other.top10;
    bottom = other.bottom;
    percent = other.percent;
    headerRow = other.headerRow;
    comboBox = (DropDown) CopyUtil.getDstCopy( other.comboBox, info );
    handler = (FilterListHandler) CopyUtil.getDstCopy( other.handler, info );
    // Cached values are not copied; the copy reads them again from its own sheet.
    values = null;
  }

  private Sheet sheet()
  {
    return owner.getSheet();
  }

  public FilterListState getListState()
  {
    return state;
  }

  public Criterion getFirst()
  {
    return first;
  }

  public Criterion getSecond()
  {
    return second;
  }

  /**
   * Are the two criteria joined by AND?
   */
  public boolean isAnd()
  {
    return join;
  }

  public DropDown getComboBox()
  {
    return comboBox;
  }

  public DropDown.Model getComboBoxModel()
  {
    return (DropDown.Model) comboBox.getModel();
  }

  public void setHandler( FilterListHandler handler )
  {
    this.handler = handler;
    handler.setFilter( this );
  }

  public void setComboBox( DropDown comboBox )
  {
    this.comboBox = comboBox;
  }

  /**
   * The sheet column this filter is at: its drop-down's column when it has one.
   */
  public int getColumn()
  {
    // When a drop-down is attached, its column wins over the column stored in state.
    return ( null != handler ) ? handler.getColIndex() : state.getColumn();
  }

  /**
   * Binds the filter to its header cell.
   */
  public void setHeaderCell( int row, int col )
  {
    headerRow = row;
    state.setColumn( col );
    if ( null != handler )
      handler.setColIndex( col );
    // The column changed, so the cached values no longer apply.
    values = null;
  }

  /**
   * The database range the filter works on.
   */
  public void getDatabaseRange( CellRange range )
  {
    CellRange area = owner.databaseArea();
    if ( null != area )
      range.copy( area );
    owner.applyRange( range );
  }

  public boolean isShowAll()
  {
    return first.isEmpty() && second.isEmpty();
  }

  /**
   * Does the filter hide rows (its drop-down button shows it)?
   */
  public boolean isFiltering()
  {
    return !isShowAll();
  }

  /**
   * Has the column blank cells (the list then ends with "(Blanks)" and "(NonBlanks)")?
   */
  public boolean hasBlanks()
  {
    loadValues();
    return blanks;
  }

  public int getNumUniqueValues()
  {
    loadValues();
    // Counts distinct non-blank values; blanks are reported only by hasBlanks.
    return values.size();
  }

  public CellValue getValue( int index )
  {
    loadValues();
    return values.get( index );
  }

  String getUniqueValue( int index )
  {
    return valueText( getValue( index ) );
  }

  /**
   * The column's values are read again when next asked for.
   */
  public void clearValues()
  {
    values = null;
  }

  /**
   * Hides the rows of the database that this filter's criteria reject; other rows keep their state.
   */
  public void filterRows() throws CellException
  {
    // Rows hidden by other filters are left as they are.
    if ( isShowAll() )
      return;
    AdvancedFilter filter = owner.filterFor( true, false );
    CellRange range = new CellRange();
    getDatabaseRange( range );
    // The database range is set again from its current text on every call.
    filter.setDatabase( sheet(), range.toString() );
    filter.extract( filter.getFilterInfo( first.entry, second.entry, getColumn(), join ) );
  }

  /**
   * With enable the filter applies its criteria; without it, it lets go of its drop-down.
   */
  public void setEnabled( boolean enable ) throws CellException
  {
    if ( enable )
      filterRows();
    else
    {
      // After this, getColumn falls back to the column stored in state.
      comboBox = null;
      handler = null;
    }
  }

  /**
   * Sets one criterion (value null stands for an empty cell) and filters the database again.
   */
  public void filterBy( short op, String value ) throws CellException
  {
    first.set( op, value );
    // Replaces any second criterion and any top 10 setting.
    second.clear();
    join = true;
    top10 = 0;
    reapply();
  }

  /**
   * Sets the two criteria read from a file (an operator of 0 with a value is =); the filter is
   * applied when its drop-downs are attached.
   */
  public void initializeCustomFilter( int op1, int op2, String value1, String value2, boolean isAnd )
  {
    setRead( first, op1, value1 );
    setRead( second, op2, value2 );
    join = isAnd;
    top10 = 0;
    values = null;
  }

  private static void setRead( Criterion criterion, int op, String value )
  {
    // Op 0 with a null value clears the criterion; op 0 with "x" becomes "=x".
    if ( null == value && 0 == op )
      criterion.clear();
    else
      criterion.set( ( 0 != op ) ? (short) op : (short) 2, value );
  }

  /**
   * Keeps the rows equal to value1 or value2, as read from a file: value1 null stands for blank
   * cells, value2 null for no second value.
   */
  public void initializeFilterCriteriaValues( String value1, String value2 )
  {
    first.set( (short) 2, value1 );
    if ( null != value2 )
      second.set( (short) 2, value2 );
    else
      second.clear();
    // OR, so a row equal to either value is kept.
    join = false;
    top10 = 0;
    values = null;
  }

  /**
   * A top 10 filter read from a file: threshold is the value its count (or percent) reached.
   */
  public void initializeTop10Filter( String threshold, boolean top, boolean percent, int count )
  {
    // Top gives ">=threshold", bottom gives "<=threshold".
    first.set( top ? (short) 6 : (short) 3, threshold );
    second.clear();
    join = true;
    top10 = count;
    bottom = !top;
    this.percent = percent;
    values = null;
  }

  public void showAll() throws CellException
  {
    first.clear();
    second.clear();
    join = true;
    top10 = 0;
    reapply();
  }

  private void reapply() throws CellException
  {
    // Refilters the whole owner. Which rows are visible then changes, so every filter's cached
    // list is dropped.
    owner.refilter();
    for ( int i = 0; i < owner.getAutoFilterCount(); i++ )
      owner.getAutoFilter( i ).clearValues();
  }

  private void loadValues()
  {
    if ( null != values )
      return;
    values = new ArrayList<CellValue>();
    blanks = false;
    CellRange range = new CellRange();
    getDatabaseRange( range );
    Sheet sheet = sheet();
    int col = getColumn();
    // When other filters restrict the rows, only the rows that others yields are read. Otherwise
    // every row below the header is read.
    IntersectionFilter others = owner.filterExcept( owner.indexOf( this ) );
    boolean all = others.isEmpty();
    int row = range.getRow1();
    while ( true )
    {
      if ( all )
      {
        // row starts at the header row, so the pre-increment skips the header.
        if ( ++row > range.getRow2() )
          break;
      }
      else if ( others.hasMore() )
        row = others.next();
      else
        break;
      Cell cell = sheet.getCell( row, col );
      // Blank cells are only flagged, never listed.
      if ( null == cell || cell.isEmpty() )
      {
        blanks = true;
        continue;
      }
      int at = 0;
      int order = -1;
      // Insertion keeps values sorted and distinct. Equal values, such as "abc" and "ABC", are
      // kept once, as first seen. The cost is quadratic in the number of distinct values.
      while ( at < values.size() && ( order = compare( values.get( at ), cell ) ) < 0 )
        at++;
      if ( at == values.size() || 0 != order )
      {
        CellValue value = new CellValue();
        value.copy( cell );
        values.add( at, value );
      }
    }
  }

  /**
   * List order: numbers, texts ignoring case, FALSE and TRUE, errors.
   */
  private static int compare( CellValue a, CellValue b )
  {
    int rank = rank( a ) - rank( b );
    if ( 0 != rank )
      return rank;
    if ( a.isText() )
      return a.m_text.toString().compareToIgnoreCase( b.m_text.toString() );
    // Values of equal rank that are not text are ordered by m_nNumber.
    return Double.compare( a.m_nNumber, b.m_nNumber );
  }

  private static int rank( CellValue value )
  {
    return value.isNumber() ? 0 : value.isText() ? 1 : value.isLogical() ? 2 : 3;
  }

  static String valueText( CellValue value )
  {
    if ( value.isText() )
      return value.m_text.toString();
    if ( value.isLogical() )
      return ( 0 != value.m_nNumber ) ? "TRUE" : "FALSE";
    if ( value.isError() )
      return CellValue.getErrorText( value.getError() );
    double number = value.m_nNumber;
    // Example: 3.0 gives "3" and 2.5 gives "2.5". 1e15 is outside the limit and gives "1.0E15".
    return ( number == Math.rint( number ) && Math.abs( number ) < 1e15 ) ? Long.toString( (long) number ) : Double.toString( number );
  }

  /**
   * Writes the filter as one record: its index, flags (bit 0 OR, bit 1 bottom, bit 2 percent),
   * the top 10 count, then each criterion's operator and value.
   */
  public void write( RecordWriter output, int index ) throws Exception
  {
    output.start( 158 );
    output.putShort( (short) index );
    // Example: OR, bottom and percent give 1 | 2 | 4 = 7.
    output.putShort( (short) ( ( join ? 0 : 1 ) | ( bottom ? 2 : 0 ) | ( percent ? 4 : 0 ) ) );
    output.putShort( (short) top10 );
    for ( Criterion criterion : new Criterion[] { first, second } )
    {
      output.putShort( criterion.op );
      // A null value is written as "", and read turns "" back into null.
      output.putString( null != criterion.value ? criterion.value : "" );
    }
    output.write();
  }

  /**
   * Reads what write(RecordWriter, int) wrote after the index.
   */
  public void read( RecordReader input ) throws Exception
  {
    // The index written first is expected to have been consumed by the caller already.
    int flags = input.getShort();
    join = 0 == ( flags & 1 );
    bottom = 0 != ( flags & 2 );
    percent = 0 != ( flags & 4 );
    top10 = input.getShort();
    for ( Criterion criterion : new Criterion[] { first, second } )
    {
      short op = input.getShort();
      String value = input.getString();
      if ( 0 == op )
        criterion.clear();
      else
        criterion.set( op, value.length() > 0 ? value : null );
    }
    values = null;
  }

  public ColumnFilterAPI getAPI()
  {
    if ( null == api )
      api = new API();
    return api;
  }

  static short filterOp( String text )
  {
    // Two-character operators are tried before their one-character prefixes, so "<=5" gives 3, not
    // 1.
    for ( short op : new short[] { 5, 3, 6, 1, 4, 2 } )
      if ( text.startsWith( OPERATORS[op] ) )
        return op;
    return 0;
  }

  protected class API extends TrackedObject implements ColumnFilterAPI
  {
    private void getLock()
    {
      // Each API call holds the sheet's lock, and finally releases it even when the call throws.
      sheet().getLock();
    }

    private void releaseLock()
    {
      sheet().releaseLock();
    }

    public String getUniqueValue( int i )
    {
      getLock();
      try
      {
        return ColumnFilter.this.getUniqueValue( i );
      }
      finally
      {
        releaseLock();
      }
    }

    public int getNumUniqueValues()
    {
      getLock();
      try
      {
        return ColumnFilter.this.getNumUniqueValues();
      }
      finally
      {
        releaseLock();
      }
    }

    public void showAll() throws CellException
    {
      getLock();
      try
      {
        ColumnFilter.this.showAll();
      }
      finally
      {
        releaseLock();
      }
    }

    public String getName()
    {
      getLock();
      try
      {
        Cell cell = sheet().getCell( headerRow, getColumn() );
        return ( null != cell ) ? valueText( cell ) : "";
      }
      finally
      {
        releaseLock();
      }
    }

    public void apply( String value ) throws CellException
    {
      getLock();
      try
      {
        ColumnFilter.this.filterBy( (short) 2, value );
      }
      finally
      {
        releaseLock();
      }
    }

    public void apply( String operator1, EOperator op, String operator2 ) throws CellException
    {
      getLock();
      try
      {
        setCriterion( first, operator1 );
        setCriterion( second, operator2 );
        // Any operator other than eOr gives AND.
        join = op != EOperator.eOr;
        top10 = 0;
        reapply();
      }
      finally
      {
        releaseLock();
      }
    }

    private void setCriterion( Criterion criterion, String text )
    {
      if ( null == text || 0 == text.length() )
        criterion.clear();
      else
        criterion.set( getFilterOp( text ), getFilterStr( text ) );
    }

    /**
     * Keeps the nr greatest (or, with bottom, least) numbers of the column, or nr percent of them.
     */
    public void apply( boolean bottom, int nr, boolean percent ) throws CellException
    {
      getLock();
      try
      {
        CellRange range = new CellRange();
        ColumnFilter.this.getDatabaseRange( range );
        ArrayList<Double> numbers = new ArrayList<Double>();
        // Every number below the header is read, hidden rows included.
        for ( int row = range.getRow1() + 1; row <= range.getRow2(); row++ )
        {
          Cell cell = sheet().getCell( row, getColumn() );
          if ( null != cell && cell.isNumber() )
            numbers.add( cell.m_nNumber );
        }
        java.util.Collections.sort( numbers );
        if ( !bottom )
          java.util.Collections.reverse( numbers );
        // Example: 7 numbers at 30% gives ceil(2.1) = 3. The result is clamped to 1..size, so nr 0
        // still keeps one.
        int keep = percent ? (int) Math.ceil( numbers.size() * nr / 100.0 ) : nr;
        keep = Math.max( 1, Math.min( keep, numbers.size() ) );
        // Example: top of [9, 7, 5, 3] with keep 2 gives ">=7", and ties with 7 are kept too. An
        // empty column gives ">=" or "<=" with no value.
        String threshold = numbers.isEmpty() ? "" : valueOf( numbers.get( keep - 1 ) );
        first.set( bottom ? (short) 3 : (short) 6, threshold );
        second.clear();
        join = true;
        // Stores the requested nr, not the clamped count.
        top10 = nr;
        ColumnFilter.this.bottom = bottom;
        ColumnFilter.this.percent = percent;
        reapply();
      }
      finally
      {
        releaseLock();
      }
    }

    private String valueOf( double number )
    {
      CellValue value = new CellValue();
      value.setValue( number );
      return valueText( value );
    }

    public short getFilterOp( String str )
    {
      short op = filterOp( str );
      // Text without an operator prefix means =. Examples: "<>x" gives 5 and "x"; "abc" gives 2
      // and "abc".
      return ( 0 != op ) ? op : 2;
    }

    public String getFilterStr( String str )
    {
      short op = filterOp( str );
      return ( 0 != op ) ? str.substring( OPERATORS[op].length() ) : str;
    }

    public int getTop10Criteria()
    {
      return top10;
    }

    public String getCriteria1()
    {
      return first.text();
    }

    public String getCriteria2()
    {
      return second.text();
    }

    public EOperator getOperator()
    {
      if ( 0 != top10 )
        return percent ? ( bottom ? EOperator.eBottom10Percent : EOperator.eTop10Percent )
                       : ( bottom ? EOperator.eBottom10Items : EOperator.eTop10Items );
      return join ? EOperator.eAnd : EOperator.eOr;
    }

    public boolean isOn()
    {
      return isFiltering();
    }
  }
}
