package R;

import static org.junit.Assert.*;

import BI.LocaleInfo;
import BI.TextBuffer;

import org.junit.Test;

public class BookTest
{
  /**
   * The false flag asks for the shown text. true (below) asks for the text as it would be edited.
   */
  static String text(Sheet sheet, int row, int col)
  {
    TextBuffer out = new TextBuffer();
    sheet.getCellText(row, col, false, out);
    return out.toString();
  }

  static void enter(Sheet sheet, int row, int col, String entry) throws Exception
  {
    LocaleInfo locale = sheet.m_book.getGroup().getBasicLocaleInfo();
    TextBuffer t = new TextBuffer();
    t.append(entry);
    sheet.enter(null, locale, row, col, t);
  }

  @Test
  public void entersNumbersTextAndBooleansAndShowsThemThroughTheirFormat() throws Exception
  {
    Book book = new Book();
    book.setNumSheets(2);
    Sheet sheet = book.getSheet(1);
    assertEquals("Sheet2", sheet.getName());
    enter(sheet, 0, 0, "12.5");
    enter(sheet, 1, 0, "abc");
    enter(sheet, 2, 0, "true");
    // A leading apostrophe keeps the entry as text and is not shown.
    enter(sheet, 3, 0, "'42");
    enter(sheet, 4, 0, "#N/A");
    enter(sheet, 5, 0, "-3.75");
    enter(sheet, 6, 0, "+2");

    Cell number = sheet.getCell(0, 0);
    assertTrue(number.isNumber());
    assertEquals(12.5, number.m_nNumber, 0);
    assertTrue(sheet.getCell(1, 0).isText());
    assertTrue(sheet.getCell(2, 0).isLogical());
    assertTrue(sheet.getCell(3, 0).isText());
    assertTrue(sheet.getCell(4, 0).isError());
    assertEquals(-3.75, sheet.getCell(5, 0).m_nNumber, 0);
    assertEquals(2, sheet.getCell(6, 0).m_nNumber, 0);
    assertEquals("12.5", text(sheet, 0, 0));
    assertEquals("abc", text(sheet, 1, 0));
    assertEquals("TRUE", text(sheet, 2, 0));
    assertEquals("42", text(sheet, 3, 0));
    assertEquals("#N/A", text(sheet, 4, 0));
    // A cell that was never entered shows an empty string.
    assertEquals("", text(sheet, 9, 9));

    // a date or time is its serial number in a date or time format
    enter(sheet, 7, 0, "1/1/2024");
    enter(sheet, 8, 0, "13:30");
    // Serial 45292 is 1/1/2024.
    assertEquals(45292, sheet.getCell(7, 0).m_nNumber, 0);
    assertEquals("1/1/2024", text(sheet, 7, 0));
    assertEquals("1:30 PM", text(sheet, 8, 0));
    // and is edited as a date and time that read back as the same value
    enter(sheet, 9, 0, "3/15/2024 7:45:30");
    String[] edits = { "1/1/2024", "1:30:00 PM", "3/15/2024 7:45:30 AM" };
    for (int row = 7; row <= 9; row++) {
      TextBuffer edit = new TextBuffer();
      sheet.getCellText(row, 0, true, edit);
      assertEquals(edits[row - 7], edit.toString());
      double value = sheet.getCell(row, 0).m_nNumber;
      enter(sheet, row, 0, edit.toString());
      // Only near equality is required, since the edit text carries times to whole seconds.
      assertEquals(value, sheet.getCell(row, 0).m_nNumber, 1e-9);
    }

    // an empty entry removes the cell
    enter(sheet, 1, 0, "");
    assertNull(sheet.getCell(1, 0));
  }

  // formula cells recalculate when an input changes
  @Test
  public void formulaCellFollowsItsInputs() throws Exception
  {
    Book book = new Book();
    Sheet sheet = book.getSheet(0);
    enter(sheet, 0, 0, "2");
    enter(sheet, 0, 1, "=A1*3");
    assertEquals("6", text(sheet, 0, 1));
    enter(sheet, 0, 0, "5");
    assertEquals("15", text(sheet, 0, 1));
    TextBuffer edit = new TextBuffer();
    sheet.getCellText(0, 1, true, edit);
    assertEquals("=A1*3", edit.toString());
  }

  // references follow the sheets they name when sheets move or copies are put before them
  @Test
  public void sheetReferencesFollowMovedAndCopiedSheets() throws Exception
  {
    Book book = new Book();
    book.setNumSheets(3);
    Sheet s1 = book.getSheet(0), s2 = book.getSheet(1);
    enter(s2, 0, 0, "8");
    enter(book.getSheet(2), 0, 0, "40");
    enter(s1, 0, 0, "=Sheet2!A1/4+Sheet3!A1");
    BookViewInfo info = book.getHeadlessBookViewInfo();
    info.setActiveSheet(1);
    // Moves the active sheet, Sheet2, to the end. 8 / 4 + 40 = 42 still holds, because the
    // references follow the sheets.
    book.moveSheet(3, info);
    book.recalc();
    assertSame(s2, book.getSheet(2));
    assertEquals("42", text(s1, 0, 0));
    TextBuffer edit = new TextBuffer();
    s1.getCellText(0, 0, true, edit);
    assertEquals("=Sheet2!A1/4+Sheet3!A1", edit.toString());

    // undo puts the sheets back in their places, with the references following them
    SnapshotEdit undo = SnapshotEdit.getGlobalEdit(book);
    info.setActiveSheet(0);
    book.moveSheet(3, info);
    undo.undo();
    book.recalc();
    assertEquals("Sheet1", book.getSheet(0).getName());
    assertEquals("42", text(book.getSheet(0), 0, 0));
    book.getSheet(0).getCellText(0, 0, true, edit);
    assertEquals("=Sheet2!A1/4+Sheet3!A1", edit.toString());
    // Ends the snapshot once it is no longer needed.
    undo.die();

    info.setActiveSheet(0);
    // The copy goes in at index 0 and the originals shift up one. The original Sheet2 is now at
    // index 3.
    book.copySheet(0, info);
    book.recalc();
    assertEquals("Sheet2", book.getSheet(3).getName());
    assertEquals("42", text(book.getSheet(1), 0, 0));
    assertEquals("42", text(book.getSheet(0), 0, 0));
    // a renamed sheet's formulas show its new name
    s2.setName("Data");
    s1.getCellText(0, 0, true, edit);
    assertEquals("=Data!A1/4+Sheet3!A1", edit.toString());
  }

  @Test
  public void definedNamesAreDefinedUsedAndMadeOnFirstUse() throws Exception
  {
    Book book = new Book();
    book.setNumSheets(2);
    Sheet s1 = book.getSheet(0), s2 = book.getSheet(1);
    LocaleInfo locale = book.getGroup().getBasicLocaleInfo();
    enter(s1, 0, 0, "7");
    // A book-wide name, with null as the sheet. Sheet2's own Price (10) overrides it there.
    book.setDefinedName(null, "Sheet1!$A$1", 0, 0, "Price", null, locale);
    book.setDefinedName(s2, "10", 0, 0, "Price", null, locale);
    enter(s1, 1, 0, "=Price*2");
    enter(s2, 1, 0, "=Price*2");
    assertEquals("14", text(s1, 1, 0));
    assertEquals("20", text(s2, 1, 0));   // the sheet's own name wins

    // a formula may name what is not yet defined; the name is made empty and gives #NAME?
    enter(s1, 2, 0, "=Later+1");
    // The lookup ignores case: "later" finds the name made for Later.
    assertNotNull(book.findBestDefinedName("later", s1));
    assertEquals("#NAME?", text(s1, 2, 0));
    book.setDefinedName(null, "1", 0, 0, "Later", null, locale);
    book.recalc();
    assertEquals("2", text(s1, 2, 0));

    // the sheet's own names follow a copy of the sheet
    BookViewInfo info = new BookViewInfo(book);
    info.setActiveSheet(1);
    // The copy of Sheet2 goes to index 2 and takes its own copy of the sheet's Price.
    book.copySheet(2, info);
    Sheet copy = book.getSheet(2);
    DefinedName price = book.findDefinedName("Price", copy);
    assertNotSame(book.findDefinedName("Price", s2), price);
    enter(copy, 3, 0, "=Price+1");
    assertEquals("11", text(copy, 3, 0));
    // the copied =Price*2 uses the copy's name: it follows the copy's definition, the original's not
    book.setDefinedName(copy, "5", 0, 0, "Price", null, locale);
    book.recalc();
    assertEquals("10", text(copy, 1, 0));
    assertEquals("20", text(s2, 1, 0));
    // after an undo the formulas still follow the names
    SnapshotEdit undo = SnapshotEdit.getGlobalEdit(book);
    enter(s2, 5, 0, "1");
    undo.undo();
    book.setDefinedName(s2, "6", 0, 0, "Price", null, locale);
    book.recalc();
    assertEquals("12", text(s2, 1, 0));
    // a copy's own name on its sheet's cell means the copy's cell
    book.setDefinedName(s1, "Sheet1!$A$1", 0, 0, "Here", null, locale);
    enter(s1, 4, 0, "=Here*2");
    info.setActiveSheet(0);
    book.copySheet(1, info);
    enter(book.getSheet(1), 0, 0, "100");
    assertEquals("200", text(book.getSheet(1), 4, 0));

    try
    {
      // B2 reads as a cell reference, so it cannot be a name.
      book.setDefinedName(null, "1", 0, 0, "B2", null, locale);
      fail("a reference is no name");
    }
    catch (InvalidArgumentException expected)
    {
    }
  }

  // a copy of a cell rule (R.CellRuleAttributes) shows and takes formulas through the book of the rule it copies
  @Test
  public void aCopiedCellRuleReachesItsBook() throws Exception
  {
    Book book = new Book();
    CellRuleAttributes rule = new CellRuleAttributes(new CellRuleContext()
    {
      public Book getBook() { return book; }
      public BI.Group getGroup() { return book.getGroup(); }
    });
    // The rule is written relative to row 1, column 1, and read back for the cell asked about: A1
    // from row 1 becomes A2 for row 2.
    rule.setRule("A1>0", 1, 1);
    CellRuleAttributes copy = (CellRuleAttributes) rule.clone(new BI.CopyContext());
    assertEquals("A2>0", copy.getRule(2, 1));
    copy.setRule("B1<3", 0, 0);
    assertEquals("B1<3", copy.getRule(0, 0));
  }

  // a copy of row texts (R.RowTexts) from rows 3 and 4, of which only row 3 is used, clears the
  // target rows that row 4 would fill
  @Test
  public void aRowTextCopyPastTheLastUsedRowClearsTheRest()
  {
    RowTexts rows = new RowTexts();
    rows.setString(1, "a");
    rows.setString(2, "b");
    rows.setString(3, "c");
    // Fills target rows 0 to 1 from source rows 3 to 4. Row 4 holds nothing, so row 1 is cleared,
    // not left as "a".
    rows.copyRange(0, 1, rows, 3, 2);
    assertEquals("c", rows.getString(0));
    assertNull(rows.getString(1));
    // a longer target repeats the source rows, the unused one as an empty row
    rows.setString(1, "a");
    // Target rows 0 to 2 take source rows 3, 4, 3: row 2 gets "c" again and row 1 is cleared.
    rows.copyRange(0, 2, rows, 3, 2);
    assertEquals("c", rows.getString(2));
    assertNull(rows.getString(1));
  }

  // a formula copied with an entry buffer (R.CellEntry) into a book of another calc engine
  @Test
  public void aCopiedFormulaKeepsItsReferencesInAnotherEngine() throws Exception
  {
    Book book = new Book();
    book.setNumSheets(2);
    enter(book.getSheet(1), 0, 0, "21");
    enter(book.getSheet(0), 1, 1, "=Sheet2!$A$1*2+A1");
    CellEntry from = new CellEntry();
    from.setFormula(book.getSheet(0).getCell(1, 1).m_formula);
    Book other = new Book();
    enter(other.getSheet(0), 2, 2, "1");
    CellEntry to = new CellEntry();
    // A1 is relative: from B2 to D4 it becomes C3, which holds 1. 21 × 2 + 1 = 43.
    to.copy(from, new CopyInfo(book, other));
    assertNotSame(from.getFormula(), to.getFormula());
    other.getSheet(0).setEntry(3, 3, to);
    other.recalc();
    assertEquals("43", text(other.getSheet(0), 3, 3));
  }
}
