/*
 * Enters formulas into column B of the first sheet of a two-sheet book, with inputs in column A
 * and on the second sheet, and compares the text each cell shows. It then changes an input to see
 * the dependent cells recalculate. A second test builds formulas in column A that read later rows,
 * one that reads itself, and a SUBTOTAL over a range with a hidden row.
 */
package Z;

import static org.junit.Assert.*;

import BI.TextBuffer;

import R.Sheet;
import R.Book;

import org.junit.Test;

public class BuiltinFunctionTest
{
  static void enter(Sheet sheet, int row, int col, String entry) throws Exception
  {
    TextBuffer t = new TextBuffer();
    t.append(entry);
    sheet.enter(null, sheet.m_book.getGroup().getBasicLocaleInfo(), row, col, t);
  }

  static String text(Sheet sheet, int row, int col)
  {
    TextBuffer out = new TextBuffer();
    sheet.getCellText(row, col, false, out);
    return out.toString();
  }

  // Each formula entered in column B shows its result; changing an input recalculates
  @Test
  public void calculatesFunctionsAndRecalculatesOnChange() throws Exception
  {
    Book book = new Book();
    book.setNumSheets(2);
    Sheet sheet = book.getSheet(0);
    enter(sheet, 0, 0, "2");
    enter(sheet, 1, 0, "3");
    enter(sheet, 2, 0, "abc");
    enter(book.getSheet(1), 0, 0, "4");
    // Case i goes to row i, so the DATE case lands in B14, which DATEDIF reads, and HYPERLINK
    // lands in row index 16; DATE(2020,14,1) rolls month 14 into February 2021, twelve whole
    // months after 15 January 2020.
    String[][] cases = {
      { "=POWER(A1,A2)", "8" },
      { "=DEGREES(RADIANS(90))", "90" },
      { "=IF(A1>1,\"big\",\"small\")", "big" },
      { "=CHOOSE(A1,\"x\",\"y\")", "y" },
      { "=IF(TRUE(),1,2)+IF(FALSE(),10,20)", "21" },
      { "=AREAS((A1,A2:A3))+AREAS(Sheet1:Sheet2!A1)", "3" },
      { "=COUNTBLANK(A1:A4)", "1" },
      { "=SUMPRODUCT(A1:A2,A1:A2)", "13" },
      { "=SUBTOTAL(9,A1:A3)+SUBTOTAL(102,A1:A3)", "7" },
      { "=ROMAN(1999)", "MCMXCIX" },
      { "=LENB(A3)&MIDB(A3,2,1)&LEFTB(A3,2)&RIGHTB(A3)", "3babc" },
      { "=FINDB(\"c\",A3)+SEARCHB(\"B?\",A3)", "5" },
      { "=REPLACEB(A3,1,1,\"xy\")", "xybc" },
      { "=DATE(2020,14,1)", "2/1/2021" },
      { "=DATEDIF(DATE(2020,1,15),B14,\"m\")", "12" },
      { "=TIME(12,30,0)<0.6", "TRUE" },
      { "=HYPERLINK(\"http://example.com\",\"site\")", "site" },
      { "=CELL(\"row\",A3)", "3" },
      { "=INFO(\"recalc\")", "Automatic" },
      { "=ASC(DBCS(\"Ab1\"))", "Ab1" },
      { "=GETPIVOTDATA(\"Sales\",A1)", "#REF!" },
      { "=1/(A1-2)", "#DIV/0!" },
      { "=A3+1", "#VALUE!" },
      { "=A1:A2 A3", "#NULL!" },
      { "=COUNTA(A1:A4)", "3" },
    };
    // Every formula is entered before any result is read.
    for (int i = 0; i < cases.length; i++)
      enter(sheet, i, 1, cases[i][0]);
    for (int i = 0; i < cases.length; i++)
      assertEquals(cases[i][0], cases[i][1], text(sheet, i, 1));

    // the link of HYPERLINK is its address, not its friendly name
    assertEquals("http://example.com", sheet.getHyperlinkText(16, 1));
    assertEquals(1, sheet.getHyperlinkType(16, 1));

    // With A1 at 1, POWER(1,3) gives 1, IF picks small, CHOOSE picks x, and 1/(A1-2) turns from
    // #DIV/0! into -1.
    enter(sheet, 0, 0, "1");
    assertEquals("1", text(sheet, 0, 1));
    assertEquals("small", text(sheet, 2, 1));
    assertEquals("x", text(sheet, 3, 1));
    assertEquals("-1", text(sheet, 21, 1));
  }

  // A formula reading later formula cells sees their new values, a circular reference gives
  // 0, SUBTOTAL 109 skips hidden rows
  @Test
  public void recalculatesInDependencyOrder() throws Exception
  {
    Book book = new Book();
    Sheet sheet = book.getSheet(0);
    enter(sheet, 0, 0, "=A2*2");
    enter(sheet, 1, 0, "=A3+1");
    enter(sheet, 2, 0, "10");
    enter(sheet, 3, 0, "=A4+1");
    enter(sheet, 4, 0, "=SUBTOTAL(109,A1:A3)");
    sheet.setRowHidden(0, 0, true);
    enter(sheet, 2, 0, "20");
    // After A3 becomes 20, A2 is 21 and A1 is 42; A4 reads itself and shows 0; SUBTOTAL 109 skips
    // the hidden first row, so it adds 21 and 20 to give 41.
    assertEquals("42", text(sheet, 0, 0));
    assertEquals("0", text(sheet, 3, 0));
    assertEquals("41", text(sheet, 4, 0));
  }
}
