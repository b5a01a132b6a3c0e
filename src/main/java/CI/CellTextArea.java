package CI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

/**
 * The in-cell text area: a text edit of several fonts over a text pane. With auto size on, it
 * grows with its text between its minimum and maximum bounds, as its sizer allows.
 */
public class CellTextArea extends TextWidget
{
  private final JTextPane pane;
  private TextAreaSizer sizer;
  private boolean autoSize;
  private int scale = 100;
  private final O.Bounds minBounds = new O.Bounds();
  private final O.Bounds maxBounds = new O.Bounds();
  private Font caretFont;
  private final Insets margin;
  private int vAlign;
  private boolean wrap;

  public CellTextArea()
  {
    this(new JTextPane());
  }

  private CellTextArea(JTextPane pane)
  {
    super(pane);
    this.pane = pane;
    // The margin the pane starts with. setBounds adds the alignment space on top of this base each
    // time, so it must stay the unaligned value.
    margin = pane.getMargin();
    // Sizing runs later, after the edit and the other document listeners are done, and only while
    // auto size is on.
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

  /**
   * Shows the text in font at ppi pixels an inch, aligned as a cell aligns it (hAlign 1 left,
   * 2 centre, 3 right; vAlign 0 top, 1 centre, 2 bottom), on a fill of colour rgb. Wrapped text
   * keeps the width of the cell and grows down.
   */
  public void setFormat(O.TextFont font, int ppi, int hAlign, int vAlign, int rgb, boolean wrap)
  {
    // Font takes only a whole size, so it is made at size 1 and derived to the exact pixel size: a
    // height of 240 at 96 ppi gives 240 * 96 / 1440 = 16.
    pane.setFont(new Font(font.m_name, (font.m_bBold ? Font.BOLD : 0) | (font.m_bItalic ? Font.ITALIC : 0), 1)
      .deriveFont(font.m_nHeight * ppi / 1440f));
    // The one-int Color constructor drops alpha, so the text and the fill are always opaque.
    pane.setForeground(new Color(font.getColor().getRGB()));
    pane.setBackground(new Color(rgb));
    SimpleAttributeSet paragraph = new SimpleAttributeSet();
    StyleConstants.setAlignment(paragraph, hAlign == 3 ? StyleConstants.ALIGN_RIGHT
      : hAlign == 2 ? StyleConstants.ALIGN_CENTER : StyleConstants.ALIGN_LEFT);
    // This covers only the paragraphs there now. False merges the alignment into their other
    // attributes instead of replacing them.
    pane.getStyledDocument().setParagraphAttributes(0, pane.getDocument().getLength(), paragraph, false);
    this.vAlign = vAlign;
    this.wrap = wrap;
  }

  /**
   * The text lies at the top, centre or bottom of the bounds as its cell aligns it.
   */
  public void setBounds(int x, int y, int width, int height)
  {
    // The base margin is put back first, so the preferred height is measured without the space the
    // last call added.
    pane.setMargin(margin);
    super.setBounds(x, y, width, height);
    int free = Math.max(0, height - pane.getPreferredSize().height);
    // Each vAlign step adds half the free space: with 60 pixels free, top adds 0, centre 30 and
    // bottom 60.
    pane.setMargin(new Insets(margin.top + free * vAlign / 2, margin.left, margin.bottom, margin.right));
  }

  /**
   * The size of the text, without the space that aligns it; wrapped text keeps the width of the
   * minimum bounds.
   */
  public Dimension getPreferredSize()
  {
    Dimension size = super.getPreferredSize();
    // Takes off the alignment space that setBounds added, so auto sizing does not grow by it each
    // time.
    size.height -= pane.getMargin().top - margin.top;
    if (wrap)
      size.width = minBounds.width;
    return size;
  }

  public void setSizer(TextAreaSizer sizer)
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
    // wrapped text grows down to show all its lines
    if (wrap)
      autoSizeLater();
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
    // Zero, negative and unchanged scales are ignored. The sizes below are divided by the current
    // scale, which therefore never becomes 0.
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
        // Each run's size is multiplied by the ratio of the new scale to the old one, rounded and
        // kept at least 1: size 10 going from 100 to 150 becomes 15.
        StyleConstants.setFontSize(size, Math.max(1, Math.round(StyleConstants.getFontSize(run.getAttributes()) * (float) scale / this.scale)));
        doc.setCharacterAttributes(run.getStartOffset(), run.getEndOffset() - run.getStartOffset(), size, false);
      }
    }
    Font font = pane.getFont();
    // The pane's own font follows too, for text without a size of its own.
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
    // The first call only records the font and returns false.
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
    Dimension wanted = getPreferredSize();
    if (wrap && minBounds.width > 0)
    {
      // the height of the text wrapped at the cell's width
      Insets insets = pane.getInsets();
      View root = pane.getUI().getRootView(pane);
      // The root view is laid out at the text width with unbounded height, so its vertical span is
      // the height of all wrapped lines. The base top margin is used, not the alignment space.
      root.setSize(minBounds.width - insets.left - insets.right, Integer.MAX_VALUE);
      wanted.setSize(minBounds.width, root.getPreferredSpan(View.Y_AXIS) + margin.top + insets.bottom);
    }
    O.Bounds bounds = new O.Bounds();
    int width = Math.max(wanted.width, minBounds.width);
    int height = Math.max(wanted.height, minBounds.height);
    // A maximum of 0 means no limit. The maximum wins over the minimum: a minimum at x 100 and a
    // maximum right edge of 400 cap the width at 300.
    if (maxBounds.width > 0)
      width = Math.min(width, maxBounds.right() - minBounds.x);
    if (maxBounds.height > 0)
      height = Math.min(height, maxBounds.bottom() - minBounds.y);
    bounds.setBounds(minBounds.x, minBounds.y, width, height);
    // The sizer may change bounds. The area moves only when the sizer reports a change.
    if (sizer.sizeTextArea(bounds))
      setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
  }
}
