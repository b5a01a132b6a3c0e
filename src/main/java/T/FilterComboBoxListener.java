package T;

import R.DefaultComboBoxListener;
import R.DropDown;

import com.mirafen.CellException;

/**
 * Maps a combo-box selection onto a criterion on the filter, and reports cell errors in the view.
 */
public class FilterComboBoxListener extends DefaultComboBoxListener
{
  private final ColumnFilter filter;

  public FilterComboBoxListener( ColumnFilter filter, DropDown.View view )
  {
    super( view );
    this.filter = filter;
  }

  public
  ColumnFilter getFilter()
  {
    return filter;
  }

  private
  FilterListState getState()
  {
    return filter.getListState();
  }

  /**
   * The view switches to its special color only while the filter is active.
   */
  protected boolean
  showsSpecialColor() {
    return filter.isFiltering();
  }

  public void onSelection()
  {
    super.onSelection();

    DropDown.View view = getView();
    try
    {
      int sel = view.getComboBoxModel().getSelection();

      // Entries are numbered from 1: 1 is "(All)", then the values, then "(Blanks)" and
      // "(NonBlanks)" when the column has blanks.
      switch ( sel )
      {
        case 1 :
          filter.showAll();
          break;

        default:

          // Entries are numbered from 1, so the entry count is also the index of the last entry.
          int lastValue = getState().getEntryCount();
          // When filter.hasBlanks() holds, the last two list entries are not counted as values.
          if (filter.hasBlanks())
              lastValue-=2;

          // Selections up to lastValue are values; lastValue+1 clears criterion 2 with null; anything beyond
          // applies 5.
          if ( sel <= lastValue )
          {
             BI.TextBuffer str = getState().getEntryText( filter.getComboBoxModel().getSelection(), false );

              //  escape existing tildes when the string holds wildcards
              if ( str.findChar( 0, '*' ) > -1 || str.findChar( 0, '?' ) > -1 )
                  escape( str, '~' );
              // Tildes must be escaped before '*' and '?', or the tildes inserted here would be
              // doubled.
              escape( str, '*' );
              escape( str, '?' );
              // Example: "a*b~" becomes "a~*b~~". Text without '*' or '?' keeps its tildes as they
              // are, so "a~b" stays "a~b".
              filter.filterBy( (short) 2, str.toString() );
          }
          else
              if ( sel == lastValue+1 )
              {
                // Without blanks no selection gets past the first test, so this branch and the
                // next are only reached when blanks are listed.
                filter.filterBy( (short) 2, null );
              }
              else
              {
                filter.filterBy( (short) 5, null );
              }
      }
    }
    catch ( CellException e )
    {
      // The error goes to the view rather than out of the method, so clearing the undoable edits
      // below still happens.
      view.showError( e );
    }

    // Runs on every selection, including after an error was shown.
    view.getController().clearUndoableEdits();
  }

  //  puts a '~' in front of every occurrence of ch
  private static void escape( BI.TextBuffer str, char ch )
  {
    // Starting at -1 makes the first search begin at position 0.
    int index = -1;
    while (( index = str.findChar( index+1, ch ) ) > -1 )
    {
      // After the insert, ch sits at index+1, so stepping past it avoids finding it again; "a*b"
      // becomes "a~*b".
      str.insert( '~', index );
      index++;
    }
  }
}
