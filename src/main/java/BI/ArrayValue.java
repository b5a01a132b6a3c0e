package BI;

/**
 * rowCount and colCount may be smaller than the allocated arrays, which are kept for reuse.
 */
public class ArrayValue
{
  public CellValue[][] m_rows;
  int rowCount;
  int colCount;
  
  public void clear()
  {
    // Unlike setSize, clear drops the allocated rows.
    this.m_rows = ((CellValue[][])null);
    this.rowCount = (this.colCount = 0);
  }
  
  /**
   * Cell values are copied into this grid's own CellValue objects, so the grids share no cells.
   */
  public void copy(ArrayValue source)
  {
    int i = source.rowCount;
    int j = source.colCount;
    // Sizing first ensures every destination cell exists. Only the source's logical counts are
    // copied, not its spare cells.
    setSize(i, j);
    for (int k = 0; k < i; k++)
    {
      CellValue[] arrayOfAS1 = source.getRow(k);
      CellValue[] arrayOfAS2 = getRow(k);
      for (int m = 0; m < j; m++) {
        arrayOfAS2[m].copy(arrayOfAS1[m]);
      }
    }
  }
  
  /**
   * Only the logical size and cells are compared; spare allocated rows and columns are ignored.
   */
  public boolean equals(ArrayValue other)
  {
    // Sizes are compared first so getValue stays inside both grids.
    if ((this.rowCount == other.rowCount) && (this.colCount == other.colCount))
    {
      int i = this.rowCount;
      while (--i >= 0)
      {
        int j = this.colCount;
        while (--j >= 0) {
          if (!getValue(i, j).equals(other.getValue(i, j))) {
            return false;
          }
        }
      }
      return true;
    }
    return false;
  }
  
  /**
   * Nothing is allocated, so the caller must make sure that many rows and columns already exist.
   */
  public void fastSetSize(int rows, int cols)
  {
    this.rowCount = rows;
    this.colCount = cols;
  }
  
  /**
   * Returns 0 for rows at or past rowCount, even when they are allocated.
   */
  public int getAllocedColLength(int row)
  {
    if (row < this.rowCount) {
      // This is the allocated length, which may exceed colCount.
      return this.m_rows[row].length;
    }
    return 0;
  }
  
  public int getColCount()
  {
    return this.colCount;
  }
  
  public CellValue[] getRow(int row)
  {
    return this.m_rows[row];
  }
  
  public int getRowCount()
  {
    return this.rowCount;
  }
  
  public CellValue getValue(int row, int col)
  {
    return this.m_rows[row][col];
  }
  
  public boolean isMultipleLevels()
  {
    // A single row or column, such as 1 by 5, is not multiple levels.
    return (getRowCount() > 1) && (getColCount() > 1);
  }
  
  /**
   * Rows are never freed; a smaller size only lowers the counts. New rows are built at the
   * requested width with fresh CellValue cells.
   */
  public void setSize(int rows, int cols)
  {
    int i = this.m_rows == null ? 0 : this.m_rows.length;
    if (i < rows)
    {
      CellValue[][] arrayOfAS = new CellValue[rows][];
      int j = rows;
      // Only the new slots from i up to rows are built here. The slots below come from the
      // arraycopy that follows.
      while (j-- > i)
      {
        arrayOfAS[j] = new CellValue[cols];
        for (int m = 0; m < cols; m++) {
          arrayOfAS[j][m] = new CellValue();
        }
      }
      if (this.m_rows != null)
      {
        System.arraycopy(this.m_rows, 0, arrayOfAS, 0, i);
        // widen existing rows from the last one down until a row is already wide enough
        int k = i;
        while ((k-- > 0) && (this.m_rows[k].length < cols))
        {
          int n = this.m_rows[k].length;
          arrayOfAS[k] = new CellValue[cols];
          System.arraycopy(this.m_rows[k], 0, arrayOfAS[k], 0, n);
          for (int i1 = n; i1 < cols; i1++) {
            arrayOfAS[k][i1] = new CellValue();
          }
        }
      }
      this.m_rows = arrayOfAS;
    }
    else
    {
      int m = 0;
      // Leading rows already wider than cols are kept as they are.
      while ((i > 0) && (m < i) && (this.m_rows[m].length > cols)) {
        m++;
      }
      // From the first row that isn't, each row up to rows is reallocated at cols
      // columns, keeping its old cells.
      for (int k = m; k < rows; k++)
      {
        CellValue[] arrayOfAS1 = this.m_rows[k];
        int i2 = arrayOfAS1.length;
        CellValue[] arrayOfAS2 = new CellValue[cols];
        System.arraycopy(arrayOfAS1, 0, arrayOfAS2, 0, i2);
        for (int i3 = i2; i3 < cols; i3++) {
          arrayOfAS2[i3] = new CellValue();
        }
        this.m_rows[k] = arrayOfAS2;
      }
    }
    // Spare rows past the new count keep their cells for later growth.
    this.rowCount = rows;
    this.colCount = cols;
  }
  
  public String toString()
  {
    return super.toString();
  }
}
