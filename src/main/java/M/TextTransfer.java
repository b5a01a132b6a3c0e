package M;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A clipboard transfer of text. setText puts it on the views' clipboard; without text it offers
 * nothing.
 */
public class TextTransfer implements Transferable, ClipboardOwner
{
  // the transfer of this program that the clipboard holds, null once another one replaced it
  protected static TextTransfer held;
  private String text;

  public void setText(String text)
  {
    this.text = text;
    // Set before setContents, so that when the clipboard tells an earlier TextTransfer it lost
    // ownership, that one sees held is no longer itself and leaves it.
    held = this;
    ClipboardAdapter.clipboard().setContents(this, this);
  }

  public void lostOwnership(Clipboard clipboard, Transferable contents)
  {
    // Clears held only while it still points here, so a newer transfer stays recorded.
    if (held == this)
      held = null;
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    // Without text no flavor is offered.
    return text == null ? new DataFlavor[0] : new DataFlavor[] {ClipboardFlavor.eStringFlavor.flavor};
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return text != null && ClipboardFlavor.eStringFlavor.flavor.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
  {
    if (!isDataFlavorSupported(flavor))
      throw new UnsupportedFlavorException(flavor);
    return text;
  }
}
