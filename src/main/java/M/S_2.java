package M;

import java.awt.datatransfer.DataFlavor;

/**
 * A kind of clipboard data.
 */
public class S_2
{
  public static final S_2 eStringFlavor = new S_2(DataFlavor.stringFlavor);

  final DataFlavor flavor;

  private S_2(DataFlavor flavor)
  {
    this.flavor = flavor;
  }
}
