package T;

import static org.junit.Assert.*;

import BI.CellValue;
import BI.TextBuffer;

import R.Sheet;
import R.CellRange;
import R.SheetOperationException;
import R.Book;

import org.junit.Test;

public class FilterTest
{
  static Sheet sheet(String[][] cells) throws Exception
  {
    Sheet sheet = new Book().getSheet(0);
    for (int row = 0; row < cells.length; row++)
      for (int col = 0; col < cells[row].length; col++)
        if (cells[row][col] != null)
          sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), row, col, new TextBuffer(cells[row][col]));
    return sheet;
  }

  static String hidden(Sheet sheet)
  {
    String rows = "";
    // Hidden row indices are run together, so rows 3, 4 and 7 give "347". Only rows 0 to 7 of DB
    // are checked.
    for (int row = 0; row <= 7; row++)
      if (sheet.getRowInfo(row).isHidden())
        rows += row;
    return rows;
  }

  static String text(Sheet sheet, int row, int col)
  {
    TextBuffer out = new TextBuffer();
    sheet.getCellText(row, col, false, out);
    return out.toString();
  }

  static final String[][] DB =
  {
    { "Name", "Region", "Sales" },
    { "Ann", "East", "150" },
    { "Bob", "West", "80" },
    { "Cid", "East", "90" },
    { "Dan", "North", "200" },
    { "Eve", "Westland", "120" },
    { "Ann", "east", "150" },
    { "Fay", "Eastern", "300" },
  };

  static InPlaceFilter inPlace(Sheet sheet, String criteria) throws Exception
  {
    InPlaceFilter filter = new InPlaceFilter();
    filter.setShowRows(true);
    filter.setDatabase(sheet, "A1:C8");
    filter.setCriteria(sheet, criteria);
    // A null extract filters in place, hiding rows instead of copying them.
    filter.setExtract(sheet, null);
    filter.extract(filter.getFilterInfo(false, false));
    return filter;
  }

  // Rows of one criteria row must meet all its entries, rows of the criteria range are
  // alternatives; in place the other rows are hidden, copied they go below the headers
  @Test
  public void filtersInPlaceAndCopiesUniqueRecords() throws Exception
  {
    Sheet sheet = sheet(DB);
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 0, 4, new TextBuffer("Region"));
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 0, 5, new TextBuffer("sales"));
    // The quote enters =East as text. With "=" the region must equal East, ignoring case, while
    // plain West also takes Westland. The header "sales" still finds the Sales column.
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 1, 4, new TextBuffer("'=East"));
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 1, 5, new TextBuffer(">100"));
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 2, 4, new TextBuffer("West"));

    InPlaceFilter filter = inPlace(sheet, "E1:F3");
    // Cid fails >100, Dan matches neither criteria row and Eastern is not =East. Row 6's east
    // passes.
    assertEquals("347", hidden(sheet));
    assertTrue(filter.dataWasExtracted());
    // a criteria range of headers alone lets every row through, showing them again
    inPlace(sheet, "E1:F1");
    assertEquals("", hidden(sheet));

    AdvancedFilter copy = new AdvancedFilter(true);
    copy.setDatabase(sheet, "A1:C8");
    copy.setCriteria(sheet, "E1:F3");
    copy.setExtract(sheet, "H1");
    // Rows 1 and 6 differ only in the case of East, and only the first is copied as a unique
    // record. The output row after Eve stays empty.
    copy.extract(copy.getFilterInfo(false, true));
    String[] expected = { "Name", "Region", "Sales", "Ann", "East", "150", "Bob", "West", "80",
                          "Eve", "Westland", "120", "", "", "" };
    for (int i = 0; i < expected.length; i++)
      assertEquals(expected[i], text(sheet, i / 3, 7 + i % 3));
  }

  // a criteria entry under a header that names no database column holds for no row
  @Test
  public void criteriaHeaderNamingNoColumnHoldsForNoRow() throws Exception
  {
    Sheet sheet = sheet(DB);
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 0, 4, new TextBuffer("Town"));
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 0, 5, new TextBuffer("Name"));
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 1, 4, new TextBuffer("Ann"));
    // '=?ob matches Bob alone, and the Town entry rules out every row, so only rows 0 and 2 stay
    // shown.
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 2, 5, new TextBuffer("'=?ob"));

    inPlace(sheet, "E1:F3");
    assertEquals("134567", hidden(sheet));
  }

  // an extract header naming no column stays empty and the next header's column is still copied;
  // matches that overflow a bounded extract range are reported once the rows that fit are copied
  @Test
  public void copiesUnderMatchedHeadersAndReportsAFullExtractRange() throws Exception
  {
    Sheet sheet = sheet(DB);
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 0, 4, new TextBuffer("Sales"));
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 1, 4, new TextBuffer(">100"));
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 0, 7, new TextBuffer("Town"));
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), 0, 8, new TextBuffer("Name"));
    AdvancedFilter copy = new AdvancedFilter(true);
    copy.setDatabase(sheet, "A1:C8");
    copy.setCriteria(sheet, "E1:E2");
    // H1:I3 holds two records, so of the five sales over 100 only Ann and Dan are copied before
    // the error.
    copy.setExtract(sheet, "H1:I3");
    try
    {
      copy.extract(copy.getFilterInfo(false, false));
      fail();
    }
    catch (SheetOperationException e)
    {
    }
    assertEquals("", text(sheet, 1, 7));
    assertEquals("Ann", text(sheet, 1, 8));
    assertEquals("Dan", text(sheet, 2, 8));
  }

  // with the database name emptied, a pick in the auto filter's list hides no row
  @Test
  public void autoFilterWithoutDatabaseAreaHidesNothing() throws Exception
  {
    Sheet sheet = sheet(DB);
    CellRange range = new CellRange();
    range.set(0, 0, 7, 2);
    sheet.getDataFilter().startAutoFilter(range);
    // Emptying _FilterDatabase leaves the pick no area to filter.
    sheet.m_book.setDefinedName(sheet, null, 0, 0, "_FilterDatabase", null, null);
    sheet.getAutoFilter().getFilter(1).apply("East");
    assertEquals("", hidden(sheet));
  }

  // the auto filter's runs: two values of one column joined by AND or OR, keeping the rows that
  // every run matched
  @Test
  public void fixedValueRunsKeepRowsMatchedByEveryRun() throws Exception
  {
    Sheet sheet = sheet(DB);
    IntersectionFilter filter = new IntersectionFilter();
    filter.reset();
    filter.setDatabase(sheet, "A1:C8");
    // Column indices count from the database's first column: 2 is Sales and 1 is Region. Here true
    // joins the values with AND, keeping sales from 100 to 200 (rows 1, 4, 5, 6). Below, false
    // joins them with OR, taking West, Westland and North (rows 2, 4, 5). Only rows 4 and 5 are in
    // both.
    filter.extract(filter.getFilterInfo(value(">=100"), value("<=200"), 2, true));
    filter.extract(filter.getFilterInfo(value("West"), value("=north"), 1, false));
    String rows = "";
    while (filter.hasMore())
      rows += filter.next();
    assertEquals("45", rows);
  }

  static CellValue value(String text)
  {
    CellValue value = new CellValue();
    value.setValue(new TextBuffer(text));
    return value;
  }
}
