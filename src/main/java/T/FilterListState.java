package T;

import BI.TextBuffer;

/**
 * Drop-down state of one autofilter column: the sheet column it filters and the entries of its
 * list ("(All)", the column's values, then "(Blanks)" and "(NonBlanks)" when the column has blanks).
 */
public class FilterListState
{
  private final ColumnFilter filter;
  /**
   * Zero until setColumn is called.
   */
  private int column;
  private final TextBuffer text = new TextBuffer();

  FilterListState( ColumnFilter filter )
  {
    this.filter = filter;
  }

  /**
   * The sheet column.
   */
  public int getColumn()
  {
    return column;
  }

  public void setColumn( int column )
  {
    this.column = column;
  }

  /**
   * The number of list entries.
   */
  public int getEntryCount()
  {
    // Example: 3 values with blanks give 1 + 3 + 2 = 6 entries, numbered 1 to 6.
    return 1 + filter.getNumUniqueValues() + ( filter.hasBlanks() ? 2 : 0 );
  }

  /**
   * The text of list entry index (1 is "(All)"); the returned buffer is overwritten by the next
   * call.
   */
  public TextBuffer getEntryText( int index, boolean stripLineBreaks )
  {
    int values = filter.getNumUniqueValues();
    String entry;
    // Index 0 and any negative index also give "(All)".
    if ( index <= 1 )
      entry = "(All)";
    else if ( index <= 1 + values )
      entry = filter.getUniqueValue( index - 2 );
    else
      entry = ( index == 2 + values ) ? "(Blanks)" : "(NonBlanks)";
    if ( stripLineBreaks )
      entry = entry.replace( "\r\n", " " ).replace( '\r', ' ' ).replace( '\n', ' ' );
    text.init( entry );
    return text;
  }
}
