package O;

/**
 * Colour: a palette index with the RGB value it stands for.
 */
public class IndexedColor
{
  private final int index;
  private final int rgb;

  public IndexedColor(int index)
  {
    // Passes rgb -1, so the colour takes its index's default RGB value.
    this(-1, index);
  }

  // rgb -1 takes the default value of the index.
  public IndexedColor(int rgb, int index)
  {
    this.index = index;
    // Only the low 24 bits are kept, so an alpha byte never affects equals. An explicit all-ones
    // rgb cannot be stored, since -1 means "default".
    this.rgb = rgb == -1 ? Palette.getDefaultRGB(index) : rgb & 0xFFFFFF;
  }

  public int getIndex()
  {
    return index;
  }

  public int getRGB()
  {
    return rgb;
  }

  public boolean equals(Object o)
  {
    // Two colours are equal only when both index and RGB match.
    return o instanceof IndexedColor && ((IndexedColor) o).index == index && ((IndexedColor) o).rgb == rgb;
  }

  public int hashCode()
  {
    return index * 31 + rgb;
  }
}
