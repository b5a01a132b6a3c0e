package M;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

/**
 * The clipboard of the views: what it offers and the clearing of what this program put on it.
 * Without a display the views share a clipboard of their own.
 */
public class ClipboardAdapter
{
  private static Clipboard local;
  /**
   * Each adapter fixes its clipboard once, when it is created.
   */
  private final Clipboard clipboard = clipboard();

  /**
   * Synchronized so that views asking at once on several threads get the same headless clipboard
   * rather than each making one.
   */
  static synchronized Clipboard clipboard()
  {
    if (!GraphicsEnvironment.isHeadless())
      return Toolkit.getDefaultToolkit().getSystemClipboard();
    if (local == null)
      local = new Clipboard("views");
    return local;
  }

  public boolean isDataFlavorSupported(ClipboardFlavor flavor)
  {
    try
    {
      return clipboard.isDataFlavorAvailable(flavor.flavor);
    }
    catch (IllegalStateException e)
    {
      // another application holds the clipboard
      return false;
    }
  }

  /**
   * The text the clipboard offers, null when it offers none.
   */
  public String getText()
  {
    try
    {
      return isDataFlavorSupported(ClipboardFlavor.eStringFlavor) ? (String) clipboard.getData(ClipboardFlavor.eStringFlavor.flavor) : null;
    }
    catch (Exception e)
    {
      // the clipboard changed or another application holds it
      return null;
    }
  }

  /**
   * Empties the clipboard if it still holds a transfer of this program.
   */
  public void clearContents()
  {
    try
    {
      // The contents are replaced only while a transfer of this program is recorded as held. The
      // record is then cleared, so a second call leaves the clipboard alone.
      if (TextTransfer.held != null)
        clipboard.setContents(new TextTransfer(), null);
      TextTransfer.held = null;
    }
    catch (IllegalStateException e)
    {
      // another application holds the clipboard, so it holds none of ours
    }
  }
}
