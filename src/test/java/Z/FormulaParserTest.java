/*
 * Parses formula text with the calc engine as if entered at C4, then turns the result back into
 * text twice. At C4 the text must read as typed, and at C5 relative references shift down one row
 * while absolute ones stay. Further checks shift a column, normalize case and spacing, and confirm
 * that parsing the unknown name Total leaves a defined name of that name in the book. A list of
 * malformed formulas must each throw InvalidArgumentException.
 */
package Z;

import static org.junit.Assert.*;

import BI.LocaleInfo;

import R.InvalidArgumentException;
import R.Sheet;
import R.CalcEngine;
import R.ParsedFormula;
import R.Book;

import org.junit.Test;

public class FormulaParserTest
{
  // Formula text parsed at C4 shows as the same text there, and one row lower its relative
  // parts move; bad formulas and wrong argument counts or kinds are refused
  @Test
  public void parsesFormulasAndShowsThemAsText() throws Exception
  {
    Book book = new Book();
    book.setNumSheets(2);
    Book book2 = new Book(book.getGroup(), false);
    Sheet sheet = book.getSheet(0);
    CalcEngine calc = book.getCalcEngine();
    LocaleInfo cc = book.getGroup().getBasicLocaleInfo(0x20000000);
    book2.setDefinedName(null, "Sheet1!$A$1", 0, 0, "Rate", null, cc);

    String[][] cases = {
      { "1+2*3^-2%", "1+2*3^-2%" },
      { "(A1+$B2)*C$3&\"a\"\"b\"<>\"x\"", "(A2+$B3)*C$3&\"a\"\"b\"<>\"x\"" },
      { "A1:B2 B1:C3", "A2:B3 B2:C4" },
      { "(A1,$B$2)", "(A2,$B$2)" },
      { "{1,\"a\";TRUE,#N/A}", "{1,\"a\";TRUE,#N/A}" },
      { "{-1,#N/A}", "{-1,#N/A}" },
      { "COUNTBLANK(A:$C)", "COUNTBLANK(A:$C)" },
      { "Sheet2!A1+Sheet1:Sheet2!$A$1:B2", "Sheet2!A2+Sheet1:Sheet2!$A$1:B3" },
      { "[Book2]Sheet1!A1*Book2!Rate", "[Book2]Sheet1!A2*Book2!Rate" },
      { "IF(A1>=1,TRUE,#DIV/0!)", "IF(A2>=1,TRUE,#DIV/0!)" },
      { "CHOOSE(2,\"x\",,3)&Total", "CHOOSE(2,\"x\",,3)&Total" },
    };
    for (String[] c : cases) {
      // Row 3 and column 2 are zero-based, so the formula is parsed at C4; the second unparse at
      // row 4 shows it as seen from C5.
      ParsedFormula f = calc.parse(c[0], book, sheet, 3, 2, 0x3000, null, cc);
      assertEquals(c[0], calc.unparse(f, book, sheet, 3, 2, cc).toString());
      assertEquals(c[1], calc.unparse(f, book, sheet, 4, 2, cc).toString());
    }
    // a whole column one column to the right
    assertEquals("COUNTBLANK(B:$C)", calc.unparse(calc.parse("COUNTBLANK(A:$C)", book, sheet, 3, 2, 0x3000,
                                                  null, cc), book, sheet, 3, 3, cc).toString());
    // Lowercase names and the space after the comma are not kept; the text is rebuilt as IF(A1,1).
    assertEquals("IF(A1,1)", calc.unparse(calc.parse("if (a1, 1)", book, sheet, 0, 0, 0x3000, null, cc),
                                          book, sheet, 0, 0, cc).toString());
    assertNotNull(book.findDefinedName("Total", null));

    // Each is refused: too few or too many arguments, AREAS given a number rather than a
    // reference, a dangling operator, an unmatched parenthesis, array rows of unequal length,
    // negated text in an array, and an unclosed string.
    for (String bad : new String[] { "POWER(1)", "IF(1,2,3,4)", "AREAS(1)", "1+", "(1))", "{1,2;3}",
                                     "{-\"a\"}", "\"abc" }) {
      try {
        calc.parse(bad, book, sheet, 0, 0, 0x3000, null, cc);
        fail(bad);
      } catch (InvalidArgumentException expected) {
      }
    }
    // lenient mode (-12288) ends an unclosed string at the end of the text
    assertEquals("\"abc\"", calc.unparse(calc.parse("\"abc", book, sheet, 0, 0, -12288, null, cc), book, sheet, 0, 0,
                                        cc).toString());
  }
}
