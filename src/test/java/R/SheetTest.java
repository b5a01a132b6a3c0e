package R;

import static org.junit.Assert.*;

import org.junit.Test;

public class SheetTest
{
  @Test
  public void columnWidthsAndRowHeightsAreKeptPerColumnAndRow() throws Exception
  {
    Sheet sheet = new Book().getSheet(0);
    sheet.setColWidth(3, 4000);
    assertEquals(4000, sheet.getColWidth(3));
    assertEquals(2158, sheet.getColWidth(2));
    assertEquals(2158, sheet.getColWidth(4));

    sheet.setRowHeight(10, 600);
    sheet.setRowHidden(11, 12, true);
    assertEquals(600, sheet.getRowHeight(10));
    assertEquals(0, sheet.getRowHeight(11));
    assertEquals(255, sheet.getRowHeight(13));
    assertFalse(sheet.m_rowInfo.getInfo(10).m_bAutoSize);
  }

  // Ctrl+arrow stops at the edges of blocks of values
  @Test
  public void nextEdgeRunsToTheEndOfABlockOrToTheNextValue() throws Exception
  {
    Sheet sheet = new Book().getSheet(0);
    BookTest.enter(sheet, 0, 0, "1");
    BookTest.enter(sheet, 1, 0, "2");
    BookTest.enter(sheet, 2, 0, "3");
    BookTest.enter(sheet, 7, 0, "8");
    CellPosition cell = new CellPosition();
    sheet.getNextEdge((short) 3, cell);
    assertEquals(2, cell.getRow());
    sheet.getNextEdge((short) 3, cell);
    assertEquals(7, cell.getRow());
    sheet.getNextEdge((short) 3, cell);
    assertEquals(1048575, cell.getRow());
  }
}
