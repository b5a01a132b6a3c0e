package R;

import static org.junit.Assert.*;

import org.junit.Test;

public class FJTest
{
  // A1 empty, names in B1:C1, categories in A2:A3, values in B2:C3
  static FJ.API chart(IK sheet) throws Exception
  {
    BookTest.enter(sheet, 0, 1, "North");
    BookTest.enter(sheet, 0, 2, "South");
    BookTest.enter(sheet, 1, 0, "Jan");
    BookTest.enter(sheet, 2, 0, "Feb");
    BookTest.enter(sheet, 1, 1, "1");
    BookTest.enter(sheet, 1, 2, "2");
    BookTest.enter(sheet, 2, 1, "3");
    BookTest.enter(sheet, 2, 2, "4");
    FJ chart = (FJ) sheet.getDrawingImpl().addFormControl((short) 5, new RC());
    return (FJ.API) chart.getAPI();
  }

  // J44
  @Test
  public void linkRangeMakesASeriesPerColumnWithNamesAndCategoriesFromItsEdges() throws Exception
  {
    TI book = new TI();
    FJ.API api = chart(book.getSheet(0));
    api.setLinkRange("Sheet1!A1:C3", false);
    FJ chart = api.getFcChartImpl();
    assertFalse(api.isSeriesInRows());
    assertEquals("Sheet1!$A$1:$C$3", api.getLinkRange());
    assertEquals("=Sheet1!$C$1", api.getSeriesName(1));
    assertEquals("Sheet1!$C$2:$C$3", api.getSeriesYValueFormula(1));
    assertEquals("Sheet1!$A$2:$A$3", api.getCategoryFormula());
    assertEquals(1 + 2 * 4, chart.getFormulaCount());
    assertTrue(chart.getName(null).toString().startsWith("Chart "));

    // in rows, the first column names the series and the first row holds the categories
    api.setLinkRange("Sheet1!A1:C3", true);
    assertEquals("=Sheet1!$A$3", api.getSeriesName(1));
    assertEquals("Sheet1!$B$3:$C$3", api.getSeriesYValueFormula(1));
    assertEquals("Sheet1!$B$1:$C$1", api.getCategoryFormula());
  }

  @Test
  public void chartTypeDecidesWhichFormulasASeriesHas() throws Exception
  {
    FJ.API api = chart(new TI().getSheet(0));
    api.setLinkRange("Sheet1!A1:C3", false);
    try
    {
      api.getSeriesXValueFormula(0);
      fail("a column chart has categories, not X values");
    }
    catch (BI.UC e)
    {
    }
    api.setChartType((short) 9);
    assertEquals("Sheet1!$A$2:$A$3", api.getSeriesXValueFormula(0));
    api.setSeriesSizeValueFormula(0, "=Sheet1!B2:B3");
    assertEquals("Sheet1!B2:B3", api.getSeriesSizeValueFormula(0));
    try
    {
      api.getCategoryFormula();
      fail("a bubble chart has X values, not categories");
    }
    catch (BI.UC e)
    {
    }
  }

  @Test
  public void seriesNamesAreTextOrFormulasAndMissingSeriesOrBadFormulasThrow() throws Exception
  {
    FJ.API api = chart(new TI().getSheet(0));
    api.setLinkRange("Sheet1!A1:C3", false);
    api.setSeriesName(0, "Total");
    assertEquals("Total", api.getSeriesName(0));
    api.addSeries();
    api.removeSeries(0);
    assertEquals("=Sheet1!$C$1", api.getSeriesName(0));
    assertNull(api.getSeriesName(1));
    try
    {
      api.getSeriesName(2);
      fail();
    }
    catch (PD e)
    {
    }
    try
    {
      api.setLinkRange("1+", false);
      fail();
    }
    catch (DA e)
    {
    }
  }

  @Test
  public void copyTakesTheSeriesAndTypeOfTheSource() throws Exception
  {
    TI book = new TI();
    IK sheet = book.getSheet(0);
    FJ.API source = chart(sheet);
    source.setLinkRange("Sheet1!A1:C3", false);
    source.setChartType((short) 1);
    FJ.API dest = (FJ.API) ((FJ) sheet.getDrawingImpl().addFormControl((short) 5, new RC())).getAPI();
    dest.copy(source);
    assertEquals(1, dest.getChartType());
    assertEquals("Sheet1!$B$2:$B$3", dest.getSeriesYValueFormula(0));
    assertSame(dest.getFcChartImpl(), ((GJ) dest.getFcChartImpl().getRangeData()).m_chart);
  }
}
