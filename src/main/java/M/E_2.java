package M;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A clipboard transfer of text. setText puts it on the views' clipboard; without text it offers
 * nothing.
 */
public class E_2 implements Transferable
{
  private String text;

  public void setText(String text)
  {
    this.text = text;
    F_2.clipboard().setContents(this, null);
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    return text == null ? new DataFlavor[0] : new DataFlavor[] {S_2.eStringFlavor.flavor};
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return text != null && S_2.eStringFlavor.flavor.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
  {
    if (!isDataFlavorSupported(flavor))
      throw new UnsupportedFlavorException(flavor);
    return text;
  }
}
