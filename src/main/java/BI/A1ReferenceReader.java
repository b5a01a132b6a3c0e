/*
 * Turns A1 reference text into zero-based row and column numbers. parse reads an optional $,
 * letters as a base-26 column and digits as a row. getCell needs both parts. getArea lets a part
 * be left out, and fills it with the full range.
 */
package BI;

import R.CellRange;
import R.CellPosition;

/**
 * Reads the A1 references of a file: a cell ("B3", "$B$3"), an area ("A1:C4"), whole rows ("1:5")
 * or whole columns ("A:C").
 */
public class A1ReferenceReader
{

  public CellPosition getCell(String text) throws InvalidDataException
  {
    int[] rc = parse(text.trim(), true);
    if (rc[0] < 0 || rc[1] < 0)
      throw new InvalidDataException();
    CellPosition cell = new CellPosition();
    cell.set(rc[0], rc[1]);
    return cell;
  }

  public CellRange getArea(String text) throws InvalidDataException
  {
    // Text without a colon is read as a single reference, used for both ends.
    String[] ends = text.trim().split(":");
    if (ends.length > 2)
      throw new InvalidDataException();
    int[] a = parse(ends[0], false), b = ends.length == 2 ? parse(ends[1], false) : a;
    // Both ends must leave out the same part, so "A:3" fails.
    if ((a[0] < 0) != (b[0] < 0) || (a[1] < 0) != (b[1] < 0) || a[0] < 0 && a[1] < 0)
      throw new InvalidDataException();
    // A missing row spans rows 0 to 1048575, and a missing column spans columns 0 to 16383. So
    // "A:C" gives all rows in columns 0 to 2.
    return new CellRange(a[0] < 0 ? 0 : a[0], a[1] < 0 ? 0 : a[1], b[0] < 0 ? 1048575 : b[0], b[1] < 0 ? 16383 : b[1]);
  }

  // row and column of a reference, -1 for a part it leaves out
  private static int[] parse(String s, boolean cell) throws InvalidDataException
  {
    int i = 0, n = s.length(), col = -1, row = -1;
    if (i < n && s.charAt(i) == '$')
      i++;
    int start = i;
    for (int c = 0; i < n && Character.isLetter(s.charAt(i)); i++)
      col = c = c * 26 + Character.toUpperCase(s.charAt(i)) - 'A' + 1;
    if (i > start)
      col--;
    if (i < n && s.charAt(i) == '$')
      i++;
    start = i;
    for (int r = 0; i < n && Character.isDigit(s.charAt(i)); i++)
      row = r = r * 10 + s.charAt(i) - '0';
    if (i > start)
      row--;
    // The reference fails on trailing text, a column past 16383, a row past 1048575, or neither
    // part.
    if (i != n || col > 16383 || row > 1048575 || (col < 0 && row < 0))
      throw new InvalidDataException();
    return new int[] { row, col };
  }
}
