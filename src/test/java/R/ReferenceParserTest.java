package R;

import static org.junit.Assert.*;

import BI.Group;
import BI.StringParser;

import org.junit.Test;

public class ReferenceParserTest
{
  static boolean parse(ReferenceParser parser, String text, Sheet sheet, boolean createName)
  {
    Group group = sheet.m_book.getGroup();
    StringParser str = group.getStringParser(text);
    try
    {
      return parser.getReference(str, sheet, createName);
    }
    finally
    {
      group.release(str);
    }
  }

  @Test
  public void parsesBookSheetsRangesAndNames() throws Exception
  {
    Book book = new Book();
    book.setNumSheets(3);
    Sheet s1 = book.getSheet(0);
    ReferenceParser parser = new ReferenceParser();

    assertTrue(parse(parser, "[" + book.getName() + "]Sheet3:Sheet1!A1:B2", s1, false));
    assertSame(book, parser.m_book);
    assertSame(s1, parser.m_sheet1);
    assertSame(book.getSheet(2), parser.m_sheet2);
    assertEquals("0,0,1,1", area(parser.m_range));

    assertTrue(parse(parser, "$C$3", s1, false));
    assertNull(parser.m_sheet1);
    assertEquals("2,2,2,2", area(parser.m_range));

    assertTrue(parse(parser, "sheet2!D4:C1", s1, false));
    assertSame(book.getSheet(1), parser.m_sheet1);
    assertEquals("0,2,3,3", area(parser.m_range));

    assertTrue(parse(parser, "XFD1048576", s1, false));
    assertEquals("1048575,16383,1048575,16383", area(parser.m_range));
    assertTrue(parse(parser, "B:C", s1, false));
    assertEquals("0,1,1048575,2", area(parser.m_range));

    // text that only starts like a reference is a name
    assertTrue(parse(parser, "A1B", s1, true));
    assertEquals("A1B", parser.m_definedName.getName());
    assertFalse(parse(parser, "Total", s1, false));
    assertTrue(parse(parser, "Total", s1, true));
    assertSame(book.findBestDefinedName("Total", s1), parser.m_definedName);
    assertFalse(parse(parser, "[NoBook]Sheet1!A1", s1, false));
    assertFalse(parse(parser, "Sheet9!A1", s1, false));
  }

  static String area(CellRange r)
  {
    return r.getRow1() + "," + r.getCol1() + "," + r.getRow2() + "," + r.getCol2();
  }
}
