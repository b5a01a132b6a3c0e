package DI;

/**
 * Growable int array; getArray returns the backing array itself, which holds exactly the items
 * after shrink or when realloc gave the final size.
 */
public class IntArray
{
  private int[] m_array = new int[0];
  private int m_nLength = 0;
  
  /**
   * Sets the room to exactly capacity values, keeping those that fit.
   */
  public void realloc(int capacity)
  {
    int[] arrayOfInt = new int[capacity];
    // A smaller capacity drops the values past it.
    this.m_nLength = Math.min(this.m_nLength, capacity);
    System.arraycopy(this.m_array, 0, arrayOfInt, 0, this.m_nLength);
    this.m_array = arrayOfInt;
  }
  
  public void add(int value)
  {
    if (this.m_nLength == this.m_array.length) {
      // Capacity doubles, starting at 8: 0, then 8, then 16.
      realloc(Math.max(8, this.m_array.length * 2));
    }
    this.m_array[(this.m_nLength++)] = value;
  }
  
  public void shrink()
  {
    if (this.m_nLength != this.m_array.length) {
      // After this the backing array's length equals the count.
      realloc(this.m_nLength);
    }
  }
  
  public int[] getArray()
  {
    // The array itself, not a copy; it has unused slots unless it was shrunk.
    return this.m_array;
  }
}
