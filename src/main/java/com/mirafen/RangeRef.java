/*
 * Fixed corner coordinates of a cell range, built from one cell or from a CellRange and read back
 * through getters.
 */
package com.mirafen;

/**
 * A range of cells as the component hands it to its users.
 */
public class RangeRef
{
  private final int row1;
  private final int col1;
  private final int row2;
  private final int col2;
  
  public RangeRef(int row, int col)
  {
    this(row, col, row, col);
  }
  
  public RangeRef(R.CellRange range)
  {
    this(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
  }
  
  /**
   * Private, so the corners are set only through the two public forms; their order is taken as
   * given.
   */
  private RangeRef(int row1, int col1, int row2, int col2)
  {
    this.row1 = row1;
    this.col1 = col1;
    this.row2 = row2;
    this.col2 = col2;
  }
  
  public int getRow1()
  {
    return this.row1;
  }
  
  public int getCol1()
  {
    return this.col1;
  }
  
  public int getRow2()
  {
    return this.row2;
  }
  
  public int getCol2()
  {
    return this.col2;
  }
}
