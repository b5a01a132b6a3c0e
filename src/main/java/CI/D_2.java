package CI;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The in-cell text area: a text edit of several fonts over a text pane. With auto size on, it
 * grows with its text between its minimum and maximum bounds, as its sizer allows.
 */
public class D_2 extends A_2
{
  private final JTextPane pane;
  private F_2 sizer;
  private boolean autoSize;
  private int scale = 100;
  private final O.QZ minBounds = new O.QZ();
  private final O.QZ maxBounds = new O.QZ();
  private Font caretFont;

  public D_2()
  {
    this(new JTextPane());
  }

  private D_2(JTextPane pane)
  {
    super(pane);
    this.pane = pane;
    pane.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        autoSizeLater();
      }

      public void removeUpdate(DocumentEvent e)
      {
        autoSizeLater();
      }

      public void changedUpdate(DocumentEvent e)
      {
        autoSizeLater();
      }
    });
  }

  public void setSizer(F_2 sizer)
  {
    this.sizer = sizer;
  }

  public void setAutoSize(boolean autoSize)
  {
    this.autoSize = autoSize;
    if (autoSize)
      autoSize();
  }

  public void setMinSize(int left, int top, int right, int bottom)
  {
    minBounds.setBounds(left, top, right - left, bottom - top);
  }

  public void setMaxSize(int left, int top, int right, int bottom)
  {
    maxBounds.setBounds(left, top, right - left, bottom - top);
  }

  /**
   * scale is the zoom in percent; the sizes of the text's fonts follow it.
   */
  public void setScale(int scale)
  {
    if (scale <= 0 || scale == this.scale)
      return;
    StyledDocument doc = pane.getStyledDocument();
    Element root = doc.getDefaultRootElement();
    for (int i = 0; i < root.getElementCount(); i++)
    {
      Element paragraph = root.getElement(i);
      for (int j = 0; j < paragraph.getElementCount(); j++)
      {
        Element run = paragraph.getElement(j);
        SimpleAttributeSet size = new SimpleAttributeSet();
        StyleConstants.setFontSize(size, Math.max(1, Math.round(StyleConstants.getFontSize(run.getAttributes()) * (float) scale / this.scale)));
        doc.setCharacterAttributes(run.getStartOffset(), run.getEndOffset() - run.getStartOffset(), size, false);
      }
    }
    Font font = pane.getFont();
    pane.setFont(font.deriveFont(font.getSize2D() * scale / this.scale));
    this.scale = scale;
  }

  /**
   * Whether the font at the caret differs from the one seen at the last call.
   */
  public boolean isFontChanged()
  {
    AttributeSet attributes = pane.getCharacterAttributes();
    Font font = pane.getStyledDocument().getFont(attributes);
    boolean changed = caretFont != null && !caretFont.equals(font);
    caretFont = font;
    return changed;
  }

  void autoSizeLater()
  {
    if (autoSize)
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          autoSize();
        }
      });
  }

  /**
   * Asks the sizer for the bounds that hold the whole text, no less than the minimum and no more
   * than the maximum bounds.
   */
  void autoSize()
  {
    if (!autoSize || sizer == null)
      return;
    Dimension wanted = pane.getPreferredSize();
    O.QZ bounds = new O.QZ();
    int width = Math.max(wanted.width, minBounds.width);
    int height = Math.max(wanted.height, minBounds.height);
    if (maxBounds.width > 0)
      width = Math.min(width, maxBounds.right() - minBounds.x);
    if (maxBounds.height > 0)
      height = Math.min(height, maxBounds.bottom() - minBounds.y);
    bounds.setBounds(minBounds.x, minBounds.y, width, height);
    if (sizer.sizeTextArea(bounds))
      setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
  }
}
