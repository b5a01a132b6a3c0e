/*
 * Declares getters and setters for the horizontal and vertical alignment of text. Each alignment
 * is an object that wraps a short code, and the interface provides shared constants for the usual
 * choices.
 */
package O;

/**
 * Alignment of text in its cell or box.
 */
public interface TextAlignment
{
  /**
   * EHorizontal and EVertical define no equals, so two of them compare equal only when they are
   * the same instance, such as one of the constants below.
   */
  public static class EHorizontal
  {
    private final short value;

    public EHorizontal(short value)
    {
      this.value = value;
    }
  }

  public static class EVertical
  {
    private final short value;

    public EVertical(short value)
    {
      this.value = value;
    }
  }

  /**
   * Identifies one attribute of the format.
   */
  public static class EProperty
  {
  }

  /**
   * Only the horizontal codes 1, 2, 3 and 5 have constants here; 0 and 4 have none.
   */
  public static final EHorizontal eHorizontalLeft = new EHorizontal((short) 1);
  public static final EHorizontal eHorizontalCenter = new EHorizontal((short) 2);
  public static final EHorizontal eHorizontalRight = new EHorizontal((short) 3);
  public static final EHorizontal eHorizontalJustify = new EHorizontal((short) 5);

  /**
   * The vertical codes run from 0 to 3 with no gaps.
   */
  public static final EVertical eVerticalTop = new EVertical((short) 0);
  public static final EVertical eVerticalCenter = new EVertical((short) 1);
  public static final EVertical eVerticalBottom = new EVertical((short) 2);
  public static final EVertical eVerticalJustify = new EVertical((short) 3);

  public EHorizontal getHorizontalAlignment();

  public void setHorizontalAlignment(EHorizontal alignment);

  public EVertical getVerticalAlignment();

  public void setVerticalAlignment(EVertical alignment);
}
