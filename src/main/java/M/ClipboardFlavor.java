/*
 * Wraps an AWT DataFlavor; the private constructor means eStringFlavor is the only instance.
 */
package M;

import java.awt.datatransfer.DataFlavor;

/**
 * A kind of clipboard data.
 */
public class ClipboardFlavor
{
  public static final ClipboardFlavor eStringFlavor = new ClipboardFlavor(DataFlavor.stringFlavor);

  /**
   * TextTransfer reads this to list and match the plain text flavor.
   */
  final DataFlavor flavor;

  private ClipboardFlavor(DataFlavor flavor)
  {
    this.flavor = flavor;
  }
}
