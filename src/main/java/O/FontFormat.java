/*
 * Interface for reading and setting a font's name, size, bold, italic, underline and colour, one
 * getter and setter pair per attribute. The EProperty constants name these attributes, and
 * EUnderline carries an underline style.
 */
package O;

/**
 * Font of a format: each attribute may be defined or left to the format below it.
 */
public interface FontFormat
{
  /**
   * Underline style held as a short code; the class defines no equals, so instances compare by
   * identity and the shared constants below act as the values.
   */
  public static class EUnderline
  {
    private final short value;

    public EUnderline(short value)
    {
      this.value = value;
    }
  }

  /**
   * Identifies one attribute of the font.
   */
  public static class EProperty
  {
  }

  public static final EUnderline eUnderlineNone = new EUnderline((short) 0);
  public static final EUnderline eUnderlineSingle = new EUnderline((short) 1);

  /**
   * Each attribute key is an empty object, told apart only by identity.
   */
  public static final EProperty eName = new EProperty();
  public static final EProperty eSize = new EProperty();
  public static final EProperty eBold = new EProperty();
  public static final EProperty eItalic = new EProperty();
  public static final EProperty eUnderline = new EProperty();
  public static final EProperty eColor = new EProperty();

  public String getName();

  public void setName(String name);

  /**
   * Twips are twentieths of a point, so 240 means 12 points.
   */
  public int getSizeTwips();

  public void setSizeTwips(int size);

  public boolean isBold();

  public void setBold(boolean bold);

  public boolean isItalic();

  public void setItalic(boolean italic);

  public EUnderline getUnderline();

  public void setUnderline(EUnderline underline);

  public int getColor();

  public void setColor(int color);
}
