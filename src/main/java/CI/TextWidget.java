/*
 * Wraps a Swing text component as a text edit: it passes text, caret, selection and clipboard
 * calls straight to the component, and relays the component's events to its listeners. Text
 * insertions and removals reach each listener's textValueChanged, and each caret or selection move
 * reaches update with kind 0. Listeners are called in the order they were added.
 */
package CI;

import java.awt.datatransfer.Clipboard;

import java.util.ArrayList;

import javax.swing.TransferHandler;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A text edit over a Swing text component. Its listeners hear of text changes and of caret and
 * selection moves.
 */
public class TextWidget extends Widget
{
  protected final JTextComponent text;
  private final ArrayList<TextWidgetListener> listeners = new ArrayList<TextWidgetListener>();

  public TextWidget(JTextComponent text)
  {
    super(text);
    this.text = text;
    // changedUpdate reports only attribute changes, so listeners hear of insertions and removals
    // but not of style changes.
    text.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        fireTextValueChanged();
      }

      public void removeUpdate(DocumentEvent e)
      {
        fireTextValueChanged();
      }

      public void changedUpdate(DocumentEvent e)
      {
      }
    });
    text.addCaretListener(new CaretListener()
    {
      public void caretUpdate(CaretEvent e)
      {
        // Dot and mark are ordered so start never exceeds end, however the selection was made;
        // dragging from 7 back to 3 gives dot 3 and mark 7, reported as start 3 and end 7.
        fireUpdate(0, Math.min(e.getDot(), e.getMark()), Math.max(e.getDot(), e.getMark()));
      }
    });
  }

  public void addListener(TextWidgetListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(TextWidgetListener listener)
  {
    listeners.remove(listener);
  }

  void fireTextValueChanged()
  {
    // Looping over a copy lets a listener add or remove listeners during its callback without
    // breaking the loop.
    for (TextWidgetListener listener : new ArrayList<TextWidgetListener>(listeners))
      listener.textValueChanged(this);
  }

  void fireUpdate(int kind, int start, int end)
  {
    for (TextWidgetListener listener : new ArrayList<TextWidgetListener>(listeners))
      listener.update(this, kind, start, end);
  }

  public String getText()
  {
    return text.getText();
  }

  /**
   * Sets text that was checked elsewhere, such as in the cell text dialog; the caret goes to its
   * end.
   */
  public void setCheckedText(String s)
  {
    // Equal text is left as it is, because setText on it would still fire a removal and an
    // insertion to the listeners.
    if (!s.equals(text.getText()))
      text.setText(s);
    text.setCaretPosition(text.getDocument().getLength());
  }

  public int getSelectionStart()
  {
    return text.getSelectionStart();
  }

  public int getSelectionEnd()
  {
    return text.getSelectionEnd();
  }

  public void setCaretPosition(int position)
  {
    text.setCaretPosition(position);
  }

  /**
   * Selects the characters from start up to end; the caret goes to end.
   */
  public void select(int start, int end)
  {
    text.select(start, end);
  }

  public void replaceSelection(String s)
  {
    text.replaceSelection(s);
  }

  public boolean isEditable()
  {
    return text.isEditable();
  }

  /**
   * A null clipboard means the system clipboard.
   */
  public void cut(Clipboard clipboard)
  {
    // With a given clipboard the transfer handler exports to it directly; MOVE removes the
    // exported selection, as a cut does.
    if (clipboard == null)
      text.cut();
    else
      text.getTransferHandler().exportToClipboard(text, clipboard, TransferHandler.MOVE);
  }

  public void copy(Clipboard clipboard)
  {
    if (clipboard == null)
      text.copy();
    else
      text.getTransferHandler().exportToClipboard(text, clipboard, TransferHandler.COPY);
  }

  public void paste(Clipboard clipboard)
  {
    if (clipboard == null)
      text.paste();
    else
      text.getTransferHandler().importData(new TransferHandler.TransferSupport(text, clipboard.getContents(null)));
  }
}
