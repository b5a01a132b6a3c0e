/*
 * Builds a chart over a small table on a sheet and checks how its link range becomes series, names
 * and category formulas, which formulas each chart type allows, hidden cells, copying, painting
 * and hit testing, XML output, and that calls which throw give the book's lock back. The chart
 * helper fills the table and adds the chart through the sheet's drawing layer. finish runs tasks
 * on threads of their own to tell whether any of them hangs.
 */
package R;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChartObjectTest
{
  // A1 empty, names in B1:C1, categories in A2:A3, values in B2:C3
  static ChartObject.API chart(Sheet sheet) throws Exception
  {
    BookTest.enter(sheet, 0, 1, "North");
    BookTest.enter(sheet, 0, 2, "South");
    BookTest.enter(sheet, 1, 0, "Jan");
    BookTest.enter(sheet, 2, 0, "Feb");
    BookTest.enter(sheet, 1, 1, "1");
    BookTest.enter(sheet, 1, 2, "2");
    BookTest.enter(sheet, 2, 1, "3");
    BookTest.enter(sheet, 2, 2, "4");
    // The added control is cast to ChartObject, and each test drives it through its API object.
    ChartObject chart = (ChartObject) sheet.getDrawingImpl().addFormControl((short) 5, new ShapeAnchor());
    return (ChartObject.API) chart.getAPI();
  }

  @Test
  public void linkRangeMakesASeriesPerColumnWithNamesAndCategoriesFromItsEdges() throws Exception
  {
    Book book = new Book();
    ChartObject.API api = chart(book.getSheet(0));
    // With series in columns, B and C become the two series, row 1 holds their names and column A
    // the categories.
    api.setLinkRange("Sheet1!A1:C3", false);
    ChartObject chart = api.getFcChartImpl();
    assertFalse(api.isSeriesInRows());
    // The link range reads back with absolute references.
    assertEquals("Sheet1!$A$1:$C$3", api.getLinkRange());
    assertEquals("=Sheet1!$C$1", api.getSeriesName(1));
    assertEquals("Sheet1!$C$2:$C$3", api.getSeriesYValueFormula(1));
    assertEquals("Sheet1!$A$2:$A$3", api.getCategoryFormula());
    assertEquals(1 + 2 * 4, chart.getFormulaCount());
    assertTrue(chart.getName(null).toString().startsWith("Chart "));

    // in rows, the first column names the series and the first row holds the categories
    api.setLinkRange("Sheet1!A1:C3", true);
    // Read in rows, series 1 is row 3, with its name in A3 and its values in B3:C3.
    assertEquals("=Sheet1!$A$3", api.getSeriesName(1));
    assertEquals("Sheet1!$B$3:$C$3", api.getSeriesYValueFormula(1));
    assertEquals("Sheet1!$B$1:$C$1", api.getCategoryFormula());
  }

  @Test
  public void chartTypeDecidesWhichFormulasASeriesHas() throws Exception
  {
    ChartObject.API api = chart(new Book().getSheet(0));
    api.setLinkRange("Sheet1!A1:C3", false);
    try
    {
      api.getSeriesXValueFormula(0);
      fail("a column chart has categories, not X values");
    }
    catch (BI.InvalidStateException e)
    {
    }
    // After type 9 the category range serves as X values and a size formula can be set, while the
    // category formula now throws.
    api.setChartType((short) 9);
    assertEquals("Sheet1!$A$2:$A$3", api.getSeriesXValueFormula(0));
    // The size formula comes back without its leading = and keeps its relative references.
    api.setSeriesSizeValueFormula(0, "=Sheet1!B2:B3");
    assertEquals("Sheet1!B2:B3", api.getSeriesSizeValueFormula(0));
    try
    {
      api.getCategoryFormula();
      fail("a bubble chart has X values, not categories");
    }
    catch (BI.InvalidStateException e)
    {
    }
  }

  @Test
  public void hiddenRowsAndColumnsAreLeftOutWhenOnlyVisibleValuesArePlotted() throws Exception
  {
    Sheet sheet = new Book().getSheet(0);
    ChartObject.API api = chart(sheet);
    api.setLinkRange("Sheet1!A1:C3", true);
    ChartObject chart = api.getFcChartImpl();
    RangeChartData data = chart.getRangeData();
    // Hiding sheet row 2 and column B leaves series 1 with one visible value, the 4 in C3; turning
    // visible-only plotting off brings back both columns.
    sheet.setRowHidden(1, 1, true);
    sheet.m_colInfo.setHidden(1, 1, true);
    // Visible-only plotting is already on without being set.
    assertTrue(chart.isPlotVisibleValuesOnly());
    assertEquals(1, data.getValues(1, 1).getColCount());
    assertEquals(4.0, data.getValues(1, 1).getValue(0, 0).getNumber(), 0);
    assertEquals(1, data.getValues(0, 2).getColCount());
    chart.setPlotVisibleValuesOnly(false);
    assertEquals(2, data.getValues(1, 1).getColCount());
  }

  @Test
  public void seriesNamesAreTextOrFormulasAndMissingSeriesOrBadFormulasThrow() throws Exception
  {
    ChartObject.API api = chart(new Book().getSheet(0));
    api.setLinkRange("Sheet1!A1:C3", false);
    // A plain text name is kept as text; after a series is added and series 0 is removed, the
    // former series 1 moves up with its name formula and the added series has no name.
    api.setSeriesName(0, "Total");
    assertEquals("Total", api.getSeriesName(0));
    api.addSeries();
    api.removeSeries(0);
    assertEquals("=Sheet1!$C$1", api.getSeriesName(0));
    assertNull(api.getSeriesName(1));
    // Index 2 is past the two series left, so SheetOperationException is expected.
    try
    {
      api.getSeriesName(2);
      fail();
    }
    catch (SheetOperationException e)
    {
    }
    try
    {
      // "1+" is not a range, so setLinkRange rejects it.
      api.setLinkRange("1+", false);
      fail();
    }
    catch (InvalidArgumentException e)
    {
    }
  }

  @Test
  public void copyTakesTheSeriesAndTypeOfTheSource() throws Exception
  {
    Book book = new Book();
    Sheet sheet = book.getSheet(0);
    ChartObject.API source = chart(sheet);
    source.setLinkRange("Sheet1!A1:C3", false);
    source.setChartType((short) 1);
    source.getFcChartImpl().setStyle(3);
    ChartObject.API dest = (ChartObject.API) ((ChartObject) sheet.getDrawingImpl().addFormControl((short) 5, new ShapeAnchor())).getAPI();
    // dest is a second chart on the same sheet, and copy brings over the type, style and series
    // formulas.
    dest.copy(source);
    assertEquals(1, dest.getChartType());
    assertEquals(3, dest.getFcChartImpl().getStyle());
    assertEquals("Sheet1!$B$2:$B$3", dest.getSeriesYValueFormula(0));
    // The copied range data points at its own chart, not at the source's.
    assertSame(dest.getFcChartImpl(), dest.getFcChartImpl().getRangeData().m_chart);
    // a copied sheet's chart plots the copy's cells
    book.copySheet(1, new BookViewInfo(book));
    ChartObject copied = (ChartObject) book.getSheet(1).getDrawingImpl().getShapeImpl(0);
    // The copy's formulas name the copied sheet, quoted because its name holds spaces and
    // parentheses.
    assertEquals("'Sheet1 (2)'!$B$2:$B$3", ((ChartObject.API) copied.getAPI()).getSeriesYValueFormula(0));
  }

  // counts the pixels of palette colour index
  static int pixels(java.awt.image.BufferedImage image, O.Palette palette, int index)
  {
    // Masking with 0xFFFFFF drops the alpha byte from getRGB, so only red, green and blue are
    // compared with the palette colour.
    int n = 0;
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++)
        if ((image.getRGB(x, y) & 0xFFFFFF) == palette.getRGB(index))
          n++;
    return n;
  }

  @Test
  public void chartPaintsItsSeriesTitleAndLegendAndFindsTheElementAtAPoint() throws Exception
  {
    Book book = new Book();
    ChartObject.API api = chart(book.getSheet(0));
    api.setLinkRange("Sheet1!A1:C3", false);
    api.setTitle("Sales");
    ChartObject chart = api.getFcChartImpl();
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
    // An anonymous ChartView with no adapter and invalidation that does nothing is enough to paint
    // into an image and hit test.
    B.ChartView view = new B.ChartView(chart, chart.getChart())
    {
      public M.ViewAdapter getAdapter()
      {
        return null;
      }

      public void invalidate()
      {
      }

      public void invalidate(O.Bounds r)
      {
      }
    };
    B.ChartPainter painter = view.getPainter();
    painter.setBounds(0, 0, 400, 300);
    // without data the chart area says so, in place of the plot
    chart.setLinkRange("Sheet1!D1:D2", false);
    // A scale of 50 is set on the context so that the test can check drawing leaves it unchanged.
    O.DeviceContext gc = new O.DeviceContext(image.createGraphics(), book.getPalette());
    gc.setScale(50);
    painter.draw(gc);
    // the context keeps its own scale
    assertEquals(50, gc.getScale());
    // With no data in D1:D2, colour 24 is absent and colour 1 covers more than 100000 of the 400
    // by 300, that is 120000, pixels.
    assertEquals(0, pixels(image, book.getPalette(), 24));
    assertTrue(pixels(image, book.getPalette(), 1) > 100000);
    chart.setLinkRange("Sheet1!A1:C3", false);
    painter.draw(new O.DeviceContext(image.createGraphics(), book.getPalette()));
    // both series' columns and legend keys
    assertTrue(pixels(image, book.getPalette(), 24) > 100);
    assertTrue(pixels(image, book.getPalette(), 25) > 100);
    assertEquals(3, view.hitTest(200, 20).getSelectedType());
    assertEquals(4, view.hitTest(390 - 40, 150).getSelectedType());
    assertEquals(1, view.hitTest(2, 2).getSelectedType());

    // a pie shows the points of the first series, each in its colour
    api.setChartType((short) 6);
    // invalidateAll is called after the type change and before redrawing, and a fresh image keeps
    // the column chart's pixels out of the counts.
    painter.invalidateAll();
    image = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
    painter.draw(new O.DeviceContext(image.createGraphics(), book.getPalette()));
    assertTrue(pixels(image, book.getPalette(), 24) > 500);
    assertTrue(pixels(image, book.getPalette(), 25) > 500);
  }

  @Test
  public void chartXmlNamesTheTypeSeriesAndCategories() throws Exception
  {
    Book book = new Book();
    ChartObject.API api = chart(book.getSheet(0));
    api.setLinkRange("Sheet1!A1:C3", false);
    api.setTitle("Sales & more");
    java.io.StringWriter out = new java.io.StringWriter();
    // The chart is written as XML and parsed namespace-aware, so that elements can be found in the
    // chart namespace.
    new ChartXmlSerializer().SerializeChart(out, api.getFcChartImpl());
    javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    org.w3c.dom.Document doc = factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(out.toString())));
    String c = "http://schemas.openxmlformats.org/drawingml/2006/chart";
    assertEquals(1, doc.getElementsByTagNameNS(c, "barChart").getLength());
    assertEquals("col", ((org.w3c.dom.Element) doc.getElementsByTagNameNS(c, "barDir").item(0)).getAttribute("val"));
    assertEquals(2, doc.getElementsByTagNameNS(c, "ser").getLength());
    String f = "";
    for (int i = 0; i < doc.getElementsByTagNameNS(c, "f").getLength(); i++)
      f += doc.getElementsByTagNameNS(c, "f").item(i).getTextContent() + " ";
    // Each series writes its name, category and value formulas in that order, which gives six f
    // elements for two series.
    assertEquals("Sheet1!$B$1 Sheet1!$A$2:$A$3 Sheet1!$B$2:$B$3 Sheet1!$C$1 Sheet1!$A$2:$A$3 Sheet1!$C$2:$C$3 ", f);
    // The ampersand in the title is escaped in the output.
    assertTrue(out.toString().contains("<a:t>Sales &amp; more</a:t>"));
    // the chart space's parts in the schema's order
    String parts = "";
    for (org.w3c.dom.Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
      parts += n.getLocalName() + " ";
    // A text node between parts would add a null local name, so the output holds the four elements
    // with nothing between them.
    assertEquals("chart spPr txPr printSettings ", parts);

    api.setChartType((short) 6);
    out = new java.io.StringWriter();
    new ChartXmlSerializer().SerializeChart(out, api.getFcChartImpl());
    doc = factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(out.toString())));
    assertEquals(1, doc.getElementsByTagNameNS(c, "pieChart").getLength());
    // A pie chart writes no value axis.
    assertEquals(0, doc.getElementsByTagNameNS(c, "valAx").getLength());

    // a pie of pie gives the size of its second pie
    api.setChartType((short) 10);
    out = new java.io.StringWriter();
    new ChartXmlSerializer().SerializeChart(out, api.getFcChartImpl());
    doc = factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(out.toString())));
    assertEquals(1, doc.getElementsByTagNameNS(c, "secondPieSize").getLength());
    // Only the second pie's size is written, with no secondPiePt element.
    assertEquals(0, doc.getElementsByTagNameNS(c, "secondPiePt").getLength());
  }

  // runs each task on a thread of its own and answers whether all of them end within 10 seconds
  static boolean finish(java.util.concurrent.Callable<?>... tasks) throws Exception
  {
    Thread[] threads = new Thread[tasks.length];
    for (int i = 0; i < tasks.length; i++)
    {
      java.util.concurrent.Callable<?> task = tasks[i];
      threads[i] = new Thread(() -> {
        try
        {
          // Exceptions are swallowed, because only whether each thread ends matters.
          task.call();
        }
        catch (Exception e)
        {
        }
      });
      // Daemon threads keep a task that hangs from keeping the JVM alive after the test.
      threads[i].setDaemon(true);
      threads[i].start();
    }
    boolean ended = true;
    for (Thread thread : threads)
    {
      // Each join waits up to 10 seconds, so n stuck threads can take up to 10n seconds before
      // false is returned.
      thread.join(10000);
      ended &= !thread.isAlive();
    }
    return ended;
  }

  @Test
  public void callsThatThrowAndCopiesBothWaysGiveTheLockBack() throws Exception
  {
    ChartObject.API api = chart(new Book().getSheet(0));
    // With a PivotChartData source, each of these calls must throw CellException, or the loop
    // fails.
    api.getFcChartImpl().setDataSource(new PivotChartData(api.getFcChartImpl()));
    java.util.concurrent.Callable<?>[] calls = { () -> { api.addSeries(); return null; }, api::getCategoryFormula,
      () -> api.getSeriesName(0), () -> api.getSeriesXValueFormula(0), () -> api.getSeriesYValueFormula(0),
      () -> { api.removeSeries(0); return null; }, () -> { api.setAxisTitle((short) 5, 0, "X"); return null; },
      () -> { api.setSeriesSizeValueFormula(0, "=Sheet1!B2:B3"); return null; } };
    for (java.util.concurrent.Callable<?> call : calls)
      try
      {
        call.call();
        fail();
      }
      catch (com.mirafen.CellException e)
      {
      }
    // another thread can take the book's lock
    assertTrue(finish(api::getTitle));

    // two books copying charts into each other at the same time
    ChartObject.API a = chart(new Book().getSheet(0));
    // Each thread copies 5000 times in its own direction, and finish must report that both ended
    // within the time limit, which two threads each waiting on the other's book would prevent.
    ChartObject.API b = chart(new Book().getSheet(0));
    assertTrue(finish(() -> { for (int i = 0; i < 5000; i++) a.copy(b); return null; },
      () -> { for (int i = 0; i < 5000; i++) b.copy(a); return null; }));
  }
}
