package V;

import BI.CellValue;
import BI.TextBuffer;

/**
 * The names that make up a pivot data reference to one body cell of a pivot range: the data
 * field (summary name), and the row and column fields with their items. init() chooses the cell;
 * the body values are in the pivot's order, row by row over its area.
 */
public class PivotNameSource
{
  /**
   * The range whose body and fields every lookup reads; fixed for the life of this source.
   */
  private final PivotRange pivot;
  private PivotRange.Entry entry;

  PivotNameSource(PivotRange pivot)
  {
    this.pivot = pivot;
  }

  public void init(int row, int col)
  {
    R.CellRange area = pivot.m_area;
    // Body values run row by row over the area. For an area B2:D4 (width 3), cell C3 gives (2-1)*3
    // + (2-1) = 4.
    int index = (row - area.getRow1()) * (area.getCol2() - area.getCol1() + 1) + col - area.getCol1();
    // The contains test runs first, so a negative index from a cell outside the area never reaches
    // get.
    entry = area.contains(row, col) && index < pivot.m_body.size() ? pivot.m_body.get(index) : null;
  }

  /**
   * True when the chosen cell holds no body value.
   */
  public boolean isBadRef()
  {
    return entry == null;
  }

  public TextBuffer getSummaryName()
  {
    return entry == null ? null : new TextBuffer(entry.m_dataField);
  }

  public int getNameCount()
  {
    return entry == null ? 0 : entry.m_fields.length;
  }

  /**
   * Call only when isBadRef is false and n is below getNameCount.
   */
  public TextBuffer getFieldName(int n)
  {
    return new TextBuffer(entry.m_fields[n]);
  }

  public CellValue getItemValue(int n)
  {
    return entry.m_items[n];
  }

  /**
   * Whether field n holds dates or times, as its cache field's shared items tell.
   */
  public boolean isDateTime(int n)
  {
    // Matches by cache field name; false when no field of the range has that name.
    for(PivotField field : pivot.m_fields)
      if(field.getCacheField().m_sName.equals(entry.m_fields[n]))
        return field.getCacheField().m_bDates;
    return false;
  }
}
