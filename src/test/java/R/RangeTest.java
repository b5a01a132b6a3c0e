package R;

import static org.junit.Assert.*;

import BI.CopyContext;

import org.junit.Test;

public class RangeTest
{
  // a range of areas over two sheets; its top-left entry goes to every sheet, its copy keeps
  // its own areas and sheets, and its API refuses what breaks the range's rules
  @Test
  public void rangeOverSheetsSetsTopLeftEntryAndCopies() throws Exception
  {
    Book book = new Book();
    book.setNumSheets(2);
    Sheet s1 = book.getSheet(0), s2 = book.getSheet(1);
    Range range = new Range(s1);
    range.add(s2);
    InternalRange api = range.getRangeAPI();
    assertEquals(0, api.addArea(1, 1, 2, 2));
    assertEquals(1, api.addArea(4, 0, 4, 3));
    assertEquals(1, api.getContainingArea(4, 3));
    assertEquals(2, api.getSheetCount());
    assertEquals(4, api.getRow2());
    try
    {
      api.setEntry("5");
      fail();
    }
    catch (RangeException e)
    {
    }
    try
    {
      api.getArea(2);
      fail();
    }
    catch (BI.IndexOutOfRangeException e)
    {
    }

    api.setArea(1, 1, 1, 1);
    api.setEntry("5");
    assertEquals("5", BookTest.text(s1, 1, 1));
    assertEquals("5", BookTest.text(s2, 1, 1));
    assertEquals("5", api.getEntry());
    // a locked cell on any sheet of the range refuses the entry before a sheet changes
    s2.m_bProtected = true;
    try
    {
      api.setEntry("7");
      fail();
    }
    catch (ProtectionException e)
    {
    }
    assertEquals("5", BookTest.text(s1, 1, 1));

    Range copy = (Range) range.directClone(new CopyContext());
    copy.removeSheet(1);
    assertEquals(2, range.getSheetCount());
    assertEquals(1, copy.getRangeAPI().getAreaCount());
    try
    {
      copy.getRangeAPI().removeSheet(0);
      fail();
    }
    catch (RangeException e)
    {
    }
  }

  // a refused range API call leaves the book's lock free; a range without a controlling
  // hook still reads its areas after setControllingHook(null)
  @Test
  public void refusedRangeCallsReleaseTheLock() throws Exception
  {
    Book book = new Book();
    Range range = new Range(book.getSheet(0));
    InternalRange api = range.getRangeAPI();
    api.addArea(0, 0, 1, 1);
    java.util.concurrent.Callable<?>[] refused = { api::getEntry, () -> api.addArea(-1, 0, 0, 0),
                                                    () -> api.getArea(1), () -> api.getSheet(1) };
    for (java.util.concurrent.Callable<?> call : refused)
      try
      {
        call.call();
        fail();
      }
      catch (com.mirafen.CellException e)
      {
      }
    java.util.concurrent.CompletableFuture.runAsync(() -> { book.getLock(); book.releaseLock(); })
      .get(5, java.util.concurrent.TimeUnit.SECONDS);
    range.setControllingHook(null);
    assertEquals(1, range.getAreaCount());
  }

  // the range is the database, filtered in place by a criteria range of the same sheet
  @Test
  public void advancedFilterHidesTheRowsThatDoNotMatch() throws Exception
  {
    Sheet sheet = new Book().getSheet(0);
    String[] regions = { "Region", "East", "West", "East", "North", "Westland" };
    for (int row = 0; row < regions.length; row++)
    {
      BookTest.enter(sheet, row, 0, regions[row]);
      BookTest.enter(sheet, row, 1, row == 0 ? "Sales" : String.valueOf(row));
    }
    BookTest.enter(sheet, 0, 2, "Region");
    BookTest.enter(sheet, 0, 3, "=SUBTOTAL(9,B2:B6)");
    BookTest.enter(sheet, 1, 2, "West");
    Range database = new Range(sheet, area(0, 0, 5, 0));
    Range criteria = new Range(sheet, area(0, 2, 1, 2));
    database.getRangeAPI().advancedFilter(criteria.getRangeAPI(), true, false, null);
    String hidden = "";
    for (int row = 0; row < regions.length; row++)
      if (sheet.getRowInfo(row).isHidden())
        hidden += row;
    assertEquals("134", hidden);
    // SUBTOTAL leaves out the rows the filter hides
    sheet.m_book.recalc();
    assertEquals("7", BookTest.text(sheet, 0, 3));
  }

  static CellRange area(int row1, int col1, int row2, int col2)
  {
    CellRange area = new CellRange();
    area.set(row1, col1, row2, col2);
    return area;
  }

  // a range written as tab-separated text to a stream and to a file, Unicode text in
  // the code page of the book's save options
  @Test
  public void writesRangeAsTabbedTextInTheSaveOptionsCodePage() throws Exception
  {
    Book book = new Book();
    Sheet s = book.getSheet(0);
    BookTest.enter(s, 0, 0, "1");
    BookTest.enter(s, 0, 1, "a");
    BookTest.enter(s, 1, 0, "=A1*2");
    Range.API api = (Range.API) new Range(s).getRangeAPI();
    api.setArea(0, 0, 1, 1);
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    api.write(out, DocumentType.fromCode(1));
    assertEquals("1\ta\r\n2\t\r\n", out.toString());
    java.io.File file = java.io.File.createTempFile("range", ".txt");
    file.deleteOnExit();
    api.write(file, DocumentType.fromCode(3));
    assertEquals("1\ta\r\n2\t\r\n", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-16LE"));
    BookTest.enter(s, 0, 1, "ink, blue");
    BookTest.enter(s, 1, 1, "say \"hi\"");
    out.reset();
    api.write(out, DocumentType.fromCode(2));
    assertEquals("1,\"ink, blue\"\r\n2,\"say \"\"hi\"\"\"\r\n", out.toString());

    // a book read with code page 1201 keeps it; the options handed out are copies
    Book read = new Book();
    read.getReadResults().codePage = 1201;
    read.getReadResults().openPassword = "secret";
    DocumentSaveOptions options = read.getDocument().getDocumentSaveOptions();
    assertEquals(1201, options.getCodePage());
    assertEquals("secret", options.getProtection().getOpenPassword());
    options.setCodePage(1252);
    assertEquals(1201, read.getDocument().getDocumentSaveOptions().getCodePage());
    BookTest.enter(read.getSheet(0), 0, 0, "x");
    Range.API readApi = (Range.API) new Range(read.getSheet(0)).getRangeAPI();
    readApi.setArea(0, 0, 0, 0);
    out.reset();
    readApi.write(out, DocumentType.fromCode(3));
    assertEquals("x\r\n", out.toString("UTF-16BE"));
    // Unicode text in any other code page fails
    read.getReadResults().codePage = 1252;
    read.m_document = null;
    try
    {
      readApi.write(out, DocumentType.fromCode(3));
      fail();
    }
    catch (BI.UnexpectedException e)
    {
    }
  }
}
