package S;

/**
 * The properties of a shape by their numbers (385 fill colour, 448 line colour, 459 line width in
 * EMUs, 465 to 469 the arrow at the line end, 139 the text direction, ...). Colours are kept
 * blue-green-red as DrawingUtil.flipRGB gives them. A property that was never set reads as its default.
 */
public class ShapeProperties
{
  /**
   * Parallel arrays, of which only the first count entries are used. An id appears at most once
   * because putInt updates an id that is already there.
   */
  private short[] ids = new short[8];
  private int[] values = new int[8];
  private int count;

  public int getInt(short id)
  {
    int i = find(id);
    return i >= 0 ? values[i] : getDefault(id);
  }

  public void putInt(short id, int value)
  {
    int i = find(id);
    if (i < 0)
    {
      // Doubles when full: 8, 16, 32, ...
      if (count == ids.length)
      {
        short[] grownIds = new short[count * 2];
        int[] grownValues = new int[count * 2];
        System.arraycopy(ids, 0, grownIds, 0, count);
        System.arraycopy(values, 0, grownValues, 0, count);
        ids = grownIds;
        values = grownValues;
      }
      i = count++;
      ids[i] = id;
    }
    values[i] = value;
  }

  void copy(ShapeProperties source)
  {
    // Cloned, so a later putInt on one object never changes the other.
    ids = source.ids.clone();
    values = source.values.clone();
    count = source.count;
  }

  private int find(short id)
  {
    // Linear search. Ids are never removed, so a property once set stays set.
    for (int i = 0; i < count; i++)
      if (ids[i] == id)
        return i;
    return -1;
  }

  private static int getDefault(short id)
  {
    switch (id)
    {
      case 385:   // fill colour: white
      case 387:   // fill back colour: white
        return 0xffffff;
      case 459:   // line width: 3/4 point
        // 9525 EMUs is 0.75 pt at 12700 EMUs per point.
        return 9525;
      case 468:   // line end arrow width: medium
      case 469:   // line end arrow length: medium
        return 1;
      default:    // line colour black, no arrow head, left-to-right text, ...
        return 0;
    }
  }
}
