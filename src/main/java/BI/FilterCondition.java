package BI;

/**
 * One condition of a filter: a column's value compared with this value. Text compared for
 * equality is a pattern ('*' any run, '?' any character, '~' takes the next one as it is).
 */
public class FilterCondition extends CellValue
{
  // 0 =, 1 <>, 2 <, 3 <=, 4 >, 5 >=
  public int m_nOp;
  // the sheet column compared, -1 when the criteria header names no database column
  public int m_nCol;
  // conditions of one group must all hold; a row matches when one group holds
  public int m_nGroup;
}
