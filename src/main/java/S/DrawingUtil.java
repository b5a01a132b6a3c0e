package S;

/**
 * Colour and copy helpers of the drawing layer.
 */
public class DrawingUtil
{
  // high byte of a stored colour: an index into the palette, or a system colour
  static final int PALETTE_INDEX = 0x08000000;
  static final int SYSTEM_INDEX = 0x10000000;

  /**
   * Swaps the red and blue bytes: red-green-blue to the blue-green-red that shapes store, and back.
   */
  public static int flipRGB(int color)
  {
    // Example: 0x112233 becomes 0x332211. Anything above the low 24 bits is dropped.
    return (color & 0xff) << 16 | color & 0xff00 | color >> 16 & 0xff;
  }

  /**
   * The red-green-blue colour of a stored shape colour; a system colour gives defaultRGB.
   */
  public static int getRGB(O.Palette palette, int color, int defaultRGB)
  {
    // The system flag is tested first, so a colour with both flags counts as a system colour.
    if ((color & SYSTEM_INDEX) != 0)
      return defaultRGB;
    if ((color & PALETTE_INDEX) != 0)
      return palette != null ? palette.getRGB(color & 0xffff) : defaultRGB;
    return flipRGB(color & 0xffffff);
  }

  /**
   * Prepares info for copying shapes of drawing src into drawing dst: shapes copied with info
   * land in dst.
   */
  public static void initCopyInfo(BI.CopyContext info, Drawing src, Drawing dst)
  {
    // For a copy within one drawing nothing is registered. Shape.copyFields then keeps the
    // source's drawing.
    if (src != dst)
      src.setDstCopy(dst, info);
  }
}
