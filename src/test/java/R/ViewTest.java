/*
 * Drives a SheetView and its SheetController through the AWT binding by building key, mouse and
 * focus events and handing them straight to the listeners on the binding's host component, then
 * checks the book's cells, the selection, painted pixels, recorded repaint rectangles and the undo
 * edits the controller fires. onView fills a two-sheet book, creates and wires the view,
 * controller and undo adapter on the Swing event thread, sizes the host to 800 by 500 and gives it
 * the focus before it runs a test's steps on that same thread. The helpers turn cell coordinates
 * into pixels and synthesize presses, typed characters, clicks and drags, and settle gives queued
 * updates time to run. The adapter subclass records every invalidated rectangle, answers text
 * dialogs with typedText and stores each message box text, so tests can check what the view
 * repainted and which messages it showed.
 */
package R;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The sheet view and its controller joined to the AWT binding as the example's window joins them,
 * driven by AWT events handed to the binding's listeners; no display is needed.
 */
public class ViewTest
{
  /**
   * A fresh book for each test, because JUnit 4 creates a new instance of the class for every test
   * method; onView adds the starting cells, and the pivot tests read a file into it before that.
   */
  Book book = new Book();
  /**
   * Filled by the adapter override below, one rectangle per invalidate call; tests clear it just
   * before the change whose repaint they want to check.
   */
  List<O.Rect> invalidated = new ArrayList<O.Rect>();
  II.AwtAdapter adapter = new II.AwtAdapter()
  {
    // shown, as in a window
    public boolean isShowing()
    {
      return true;
    }

    public void invalidate(int x, int y, int width, int height)
    {
      // Turns x, y, width and height into corners: invalidate(10, 20, 30, 40) records left 10, top
      // 20, right 40, bottom 60. The super call still passes the request on, so recording does not
      // stop the repaint.
      invalidated.add(new O.Rect(x, y, x + width, y + height));
      super.invalidate(x, y, width, height);
    }

    // the text typed into the dialog
    public String editText(String title, String text, int rows, int columns, int selStart, int selEnd)
    {
      // Null until a test sets typedText; the tab test sets "Data" before it double-clicks a tab
      // to rename the sheet.
      return typedText;
    }

    // OK to a message
    public int messageBox(String text, String title, short buttons)
    {
      // Each call overwrites message, so a test that expects a second message resets the field to
      // null first, as the pivot test does before it presses Delete.
      message = text;
      return 1;
    }
  };
  String typedText;
  String message;
  /**
   * Taken from the adapter once; the two-book test reassigns host, view and controller so that
   * every helper then aims at the second window.
   */
  Component host = adapter.getNativeComponent();
  /**
   * Null until onView's first event-thread step creates it; helpers that use view or controller
   * only work inside or after onView.
   */
  SheetView view;
  SheetController controller;
  /**
   * Every edit the controller fires is appended in order, so tests reach them by position, with
   * edits.get(0) as the first change made; clearUndoableEdits empties the list.
   */
  List<M.UndoableEdit> edits = new ArrayList<M.UndoableEdit>();

  /**
   * Like Runnable, but the steps may throw checked exceptions, which onView catches on the event
   * thread and rethrows to the test.
   */
  interface Steps
  {
    void run() throws Exception;
  }

  // opens the view on the event thread, runs the steps there and lets pending updates run
  void onView(Steps steps) throws Exception
  {
    // The starting data: Sheet1 A1 holds 10 and C1 holds =A1*2, shown as 20, and Sheet2 A1 holds
    // the text other; many assertions lean on these values, for instance an undo that must bring
    // back 10 and 20.
    book.setNumSheets(2);
    BookTest.enter(book.getSheet(0), 0, 0, "10");
    BookTest.enter(book.getSheet(0), 0, 2, "=A1*2");
    BookTest.enter(book.getSheet(1), 0, 0, "other");
    // A one-element array, since the lambda cannot assign a local variable but can fill an array
    // slot the outer method reads afterwards.
    Exception[] failed = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      // Creation order matters: the controller takes the view, then setController and adapter.init
      // tie the view, controller and binding together before any event arrives.
      view = new SheetView(book, adapter);
      controller = new SheetController(view);
      view.setController(controller);
      adapter.init(view, controller);
      // Wanting every edit makes each controller change reach the edits list, which the undo and
      // redo checks rely on.
      controller.setUndoAdapter(new M.UndoAdapter()
      {
        public boolean wantsUndoableEdit()
        {
          return true;
        }

        public void fireUndoableEdit(M.UndoableEdit edit)
        {
          edits.add(edit);
        }

        public void clearUndoableEdits()
        {
          edits.clear();
        }
      });
      // The host gets its size before onResize so the view lays out for 800 by 500, the same size
      // the pixel tests paint into.
      host.setSize(800, 500);
      view.onResize();
      // Gives the host the focus as a window would, so the first key events find the view focused.
      for (FocusListener l : host.getFocusListeners())
        l.focusGained(new FocusEvent(host, FocusEvent.FOCUS_GAINED));
    });
    // A second round trip on the event thread: anything setup queued, such as a deferred layout,
    // runs before the steps, because invokeAndWait waits behind events already queued.
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        steps.run();
      }
      catch (Exception e)
      {
        // Only Exceptions are caught here; a failed assertion is an Error, so it leaves the lambda
        // and reaches the test wrapped in the InvocationTargetException that invokeAndWait throws.
        failed[0] = e;
      }
    });
    // Rethrown on the test thread so JUnit reports the exception from the steps and not a silent
    // pass.
    if (failed[0] != null)
      throw failed[0];
  }

  // the component that takes the keys: the text area being edited, else the view's host
  Component focus()
  {
    // While editing, keys go to the text area; if there is no edit target, or no edit, they go to
    // the host, as they do before an edit starts.
    CI.TextWidget target = controller.currentEditTarget();
    return controller.isEditing() && target != null ? target.getNativeComponent() : host;
  }

  void press(int key, int modifiers)
  {
    // Only a KEY_PRESSED event with no character is sent, which suits shortcuts and navigation
    // keys; text is typed through type, which sends KEY_TYPED.
    Component c = focus();
    for (KeyListener l : c.getKeyListeners())
      l.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
  }

  void type(char ch)
  {
    // A KEY_TYPED event with VK_UNDEFINED as key code carries just the character; the first such
    // character on the host is the one that opens the in-cell editor.
    Component c = focus();
    for (KeyListener l : c.getKeyListeners())
      l.keyTyped(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
    // the in-cell editor takes the focus, as it does in a window
    Component editor = controller.editor != null && controller.editor.getInCell() != null
        ? controller.editor.getInCell().getNativeComponent() : null;
    // Focus goes to the editor only when the character went somewhere else, which is the case for
    // the character that started the edit; later characters already reach the editor through
    // focus().
    if (editor != null && editor != c)
      for (FocusListener l : editor.getFocusListeners())
        l.focusGained(new FocusEvent(editor, FocusEvent.FOCUS_GAINED));
  }

  void click(int x, int y, int modifiers)
  {
    // A move comes first so the view has seen the pointer at that spot before the press; the press
    // carries BUTTON1_DOWN_MASK and a click count of 1, the release drops the mask.
    for (MouseMotionListener l : host.getMouseMotionListeners())
      l.mouseMoved(new MouseEvent(host, MouseEvent.MOUSE_MOVED, 0, modifiers, x, y, 0, false));
    // Each listener gets its press and then its release before the next listener gets its own
    // pair.
    for (MouseListener l : host.getMouseListeners())
    {
      l.mousePressed(new MouseEvent(host, MouseEvent.MOUSE_PRESSED, 0, modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
      l.mouseReleased(new MouseEvent(host, MouseEvent.MOUSE_RELEASED, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1));
    }
  }

  void mouse(int id, int x, int y, int modifiers, int clicks)
  {
    // One event object serves every listener; an id other than moved, dragged, pressed or released
    // reaches none of them.
    MouseEvent e = new MouseEvent(host, id, 0, modifiers, x, y, clicks, false, MouseEvent.BUTTON1);
    for (MouseMotionListener l : host.getMouseMotionListeners())
      if (id == MouseEvent.MOUSE_MOVED)
        l.mouseMoved(e);
      else if (id == MouseEvent.MOUSE_DRAGGED)
        l.mouseDragged(e);
    for (MouseListener l : host.getMouseListeners())
      if (id == MouseEvent.MOUSE_PRESSED)
        l.mousePressed(e);
      else if (id == MouseEvent.MOUSE_RELEASED)
        l.mouseReleased(e);
  }

  void doubleClick(int x, int y)
  {
    // The two presses carry click counts 1 and then 2, as AWT reports a double click, so the view
    // sees a double click on the second press.
    mouse(MouseEvent.MOUSE_MOVED, x, y, 0, 0);
    for (int n = 1; n <= 2; n++)
    {
      mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK, n);
      mouse(MouseEvent.MOUSE_RELEASED, x, y, 0, n);
    }
  }

  // lets the pending view update and the scrollbar refreshes it hands on run
  static void settle() throws Exception
  {
    // A second round trip is needed because an event queued while the first one runs, such as a
    // scrollbar refresh handed on by a view update, goes behind it in the queue.
    SwingUtilities.invokeAndWait(() -> {
    });
    SwingUtilities.invokeAndWait(() -> {
    });
  }

  /**
   * Gives the pixels of one cell in the pane named by the caller, needed with frozen or split
   * panes; unlike cell(row, col) it does not check that the cell was placed.
   */
  O.Rect cell(int pane, int row, int col)
  {
    O.Rect rect = new O.Rect();
    view.rangeToPixels(pane, row, col, row, col, rect);
    return rect;
  }

  /**
   * Presses at the start, sends a single drag event at the end and releases there, with no move
   * before the press and no points in between; the fill handle and sheet tab tests use it.
   */
  void drag(int x1, int y1, int x2, int y2)
  {
    for (MouseListener l : host.getMouseListeners())
      l.mousePressed(new MouseEvent(host, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
    for (MouseMotionListener l : host.getMouseMotionListeners())
      l.mouseDragged(new MouseEvent(host, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x2, y2, 0, false));
    for (MouseListener l : host.getMouseListeners())
      l.mouseReleased(new MouseEvent(host, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
  }

  /**
   * Reads Sheet1 with the flag set to true, which gives the entry as typed, such as =A3*2, rather
   * than the value it shows.
   */
  String edit(int row, int col)
  {
    BI.TextBuffer out = new BI.TextBuffer();
    book.getSheet(0).getCellText(row, col, true, out);
    return out.toString();
  }

  /**
   * Like the four-argument drag, but a move comes first and every event carries the given
   * modifiers as well.
   */
  void dragWith(int x1, int y1, int x2, int y2, int modifiers)
  {
    for (MouseMotionListener l : host.getMouseMotionListeners())
      l.mouseMoved(new MouseEvent(host, MouseEvent.MOUSE_MOVED, 0, modifiers, x1, y1, 0, false));
    for (MouseListener l : host.getMouseListeners())
      l.mousePressed(new MouseEvent(host, MouseEvent.MOUSE_PRESSED, 0, modifiers | InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
    for (MouseMotionListener l : host.getMouseMotionListeners())
      l.mouseDragged(new MouseEvent(host, MouseEvent.MOUSE_DRAGGED, 0, modifiers | InputEvent.BUTTON1_DOWN_MASK, x2, y2, 0, false));
    for (MouseListener l : host.getMouseListeners())
      l.mouseReleased(new MouseEvent(host, MouseEvent.MOUSE_RELEASED, 0, modifiers, x2, y2, 1, false, MouseEvent.BUTTON1));
  }

  /**
   * Sets the range and passes row1, col1 for each of the other four arguments; tests then type
   * into, paste onto and move from row1, col1.
   */
  void select(int row1, int col1, int row2, int col2)
  {
    view.getSelection().setSelection(row1, col1, row2, col2, row1, col1, row1, col1);
  }

  /**
   * Sheet-wide form of edit: the cell's entry as typed on any sheet, formulas with their sheet
   * prefixes included.
   */
  String entry(int sheet, int row, int col)
  {
    BI.TextBuffer t = new BI.TextBuffer();
    book.getSheet(sheet).getCellText(row, col, true, t);
    return t.toString();
  }

  /**
   * The text the cell shows, by way of BookTest.text; for C1 at the start that is 20 and not the
   * formula.
   */
  String text(int sheet, int row, int col)
  {
    return BookTest.text(book.getSheet(sheet), row, col);
  }

  O.Rect cell(int row, int col)
  {
    O.Rect rect = new O.Rect();
    // Uses the active pane's painter; the assertTrue fails the test at once if the painter cannot
    // place the cell, instead of returning an empty rectangle to click into.
    assertTrue(view.getPainter(view.getActivePane()).rangeToRect(row, col, row, col, rect, true, true));
    return rect;
  }

  /**
   * Paints the whole view, then reads pixels inside C1 and records the strings passed to drawText
   * while number widths change.
   */
  @Test
  public void paintsTheCellsAndRepaintsWhatTheBookChanges() throws Exception
  {
    onView(() -> {
      BufferedImage image = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
      O.DeviceContext dc = new O.DeviceContext(image.createGraphics(), view.getPalette());
      view.paint(dc, 0, 0, 800, 500);
      dc.dispose();
      O.Rect c1 = cell(0, 2);
      // Counts pixels whose blue byte is under 0x60 inside C1; more than ten means glyphs of the
      // shown value 20 were drawn there.
      int dark = 0;
      for (int x = c1.left; x < c1.right; x++)
        for (int y = c1.top; y < c1.bottom; y++)
          if ((image.getRGB(x, y) & 0xFF) < 0x60)
            dark++;
      assertTrue("the text 20 of C1", dark > 10);

      // a number wider than its column shows as many digits as fit, never cut on the left
      BookTest.enter(book.getSheet(0), 1, 0, "3141.59265358979");
      List<String> drawn = new ArrayList<String>();
      // The recorder keeps every string drawn and still draws it, so the image is painted as
      // before.
      O.DeviceContext recorder = new O.DeviceContext(image.createGraphics(), view.getPalette())
      {
        public void drawText(BI.TextBuffer text, O.Rect r, long style, O.TextRuns runs)
        {
          drawn.add(text.toString());
          super.drawText(text, r, style, runs);
        }
      };
      view.paint(recorder, 0, 0, 800, 500);
      assertFalse(drawn.toString(), drawn.contains("3141.59265358979"));
      assertTrue(drawn.toString(), drawn.stream().anyMatch(t -> t.startsWith("3141.")));
      // and in scientific form when its integer digits do not fit
      BookTest.enter(book.getSheet(0), 1, 0, "123456789012");
      drawn.clear();
      view.paint(recorder, 0, 0, 800, 500);
      assertTrue(drawn.toString(), drawn.stream().anyMatch(t -> t.matches("1\\.\\d+E\\+11")));
      // as does a small number whose leading zeros leave too few of its digits
      BookTest.enter(book.getSheet(0), 1, 0, "0.00001234567");
      drawn.clear();
      view.paint(recorder, 0, 0, 800, 500);
      assertTrue(drawn.toString(), drawn.stream().anyMatch(t -> t.matches("1\\.\\d+E-05")));

      // Cleared right before B1 is entered, so only repaints caused by that entry are looked at.
      invalidated.clear();
      BookTest.enter(book.getSheet(0), 0, 1, "5");
    });
    // the view repaints the changed cell once its pending update has run
    SwingUtilities.invokeAndWait(() -> {
    });
    // B1 counts as repainted only if one recorded rectangle covers the whole cell on all four
    // sides.
    O.Rect b1 = cell(0, 1);
    boolean repainted = false;
    for (O.Rect r : invalidated)
      repainted |= r.left <= b1.left && r.top <= b1.top && r.right >= b1.right && r.bottom >= b1.bottom;
    assertTrue(repainted);
  }

  /**
   * Moves and extends the selection with arrows, Shift, clicks, heading clicks and Home, checking
   * ranges in A1 notation.
   */
  @Test
  public void movesAndExtendsTheSelectionWithKeysAndMouse() throws Exception
  {
    onView(() -> {
      // The view starts with A1 active, so Down and then Right make B2 the active cell, row 1 and
      // column 1.
      press(KeyEvent.VK_DOWN, 0);
      press(KeyEvent.VK_RIGHT, 0);
      PaneSelection selection = view.getSelection();
      assertEquals(1, selection.getActiveRow());
      assertEquals(1, selection.getActiveCol());
      // With Shift the arrows extend from the B2 anchor, giving B2:C3.
      press(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
      press(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
      assertEquals("B2:C3", new CellRange(selection.getRow1(), selection.getCol1(), selection.getRow2(), selection.getCol2()).toString());

      O.Rect d6 = cell(5, 3);
      // An offset of 3 pixels from the top left keeps the point inside the cell, away from the
      // border and fill-handle spots the drag tests aim at.
      click(d6.left + 3, d6.top + 3, 0);
      assertEquals(5, view.getSelection().getActiveRow());
      assertEquals(3, view.getSelection().getActiveCol());
      O.Rect e8 = cell(7, 4);
      // A Shift click extends from D6, the active cell, to E8.
      click(e8.left + 3, e8.top + 3, InputEvent.SHIFT_DOWN_MASK);
      selection = view.getSelection();
      assertEquals("D6:E8", new CellRange(selection.getRow1(), selection.getCol1(), selection.getRow2(), selection.getCol2()).toString());

      // a click on a column heading selects the whole column, one on a row heading the whole row
      O.Rect d1 = cell(0, 3);
      // Five pixels above the top of D1 falls in the column headings, so the selection runs from
      // row 0 to getMaxRow in column D.
      click(d1.left + 3, d1.top - 5, 0);
      selection = view.getSelection();
      assertEquals(new CellRange(0, 3, view.getSheetViewInfo().getMaxRow(), 3).toString(), new CellRange(selection.getRow1(), selection.getCol1(), selection.getRow2(), selection.getCol2()).toString());
      // x = 3 falls in the row headings at the left edge, so the whole of row 9 (index 8) is
      // selected, from column 0 to getMaxCol, with row 8 active.
      click(3, cell(8, 0).top + 3, 0);
      selection = view.getSelection();
      assertEquals(new CellRange(8, 0, 8, view.getSheetViewInfo().getMaxCol()).toString(), new CellRange(selection.getRow1(), selection.getCol1(), selection.getRow2(), selection.getCol2()).toString());
      assertEquals(8, selection.getActiveRow());
      // Home on the active cell leaves it active
      press(KeyEvent.VK_HOME, 0);
      press(KeyEvent.VK_HOME, 0);
      assertEquals(8, view.getSelection().getActiveRow());
    });
  }

  // a merged area is drawn, moved over and selected as one cell; a pick names its top left
  @Test
  public void aMergedAreaIsOneCell() throws Exception
  {
    onView(() -> {
      Sheet sheet = book.getSheet(0);
      BookTest.enter(sheet, 2, 1, "merged");
      // Rows 2 to 3 and columns 1 to 2 make the area B3:C4, as the assertions that follow show.
      sheet.mergeCellsDirect(2, 1, 3, 2, false);
      PaneSelection selection = view.getSelection();
      O.Rect c4 = cell(3, 2);
      // A click on C4, the area's lower right cell, selects the whole area with B3, its top left,
      // active.
      click(c4.left + 3, c4.top + 3, 0);
      assertEquals("B3:C4", selection.getArea().toString());
      assertEquals(2, selection.getActiveRow());
      assertEquals(1, selection.getActiveCol());
      // Right from the area lands on column 3 (D), past the area's second column.
      press(KeyEvent.VK_RIGHT, 0);
      assertEquals(3, selection.getActiveCol());
      // Left from D3 comes back into the area, which is selected whole once more.
      press(KeyEvent.VK_LEFT, 0);
      assertEquals("B3:C4", selection.getArea().toString());
      press(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
      press(KeyEvent.VK_TAB, 0);
      assertEquals("B3:C4", selection.getArea().toString());
      // Enter moves down from B3, past the area's last row 3, to row 4.
      press(KeyEvent.VK_ENTER, 0);
      assertEquals(4, selection.getActiveRow());
      // Shift+Up from B5 reaches row 3, inside the area, so the selection grows to take in the
      // whole area: B3:C5.
      press(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK);
      assertEquals("B3:C5", selection.getArea().toString());

      // no gridline inside the area
      BufferedImage image = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
      O.DeviceContext dc = new O.DeviceContext(image.createGraphics(), view.getPalette());
      view.paint(dc, 0, 0, 800, 500);
      dc.dispose();
      O.Rect b3 = cell(2, 1), b5 = cell(4, 1);
      // B5's right edge carries a gridline while B3's right edge lies inside the area, so the two
      // pixels must differ.
      assertNotEquals(image.getRGB(b5.right - 1, b5.top + 5), image.getRGB(b3.right - 1, b3.top + 5));
      // Pixels just above and just below B3's bottom edge are inside the area, so they must be
      // equal.
      assertEquals(image.getRGB(b3.left + 5, b3.bottom - 1), image.getRGB(b3.left + 5, b3.bottom + 1));

      // A formula started in A7 with = picks the area when C4 is clicked, and the reference names
      // the area's top left, B3.
      click(cell(6, 0).left + 3, cell(6, 0).top + 3, 0);
      type('=');
      click(c4.left + 3, c4.top + 3, 0);
      assertEquals("=B3", controller.editor.getInCell().getText());
      // Escape drops the formula so that A7 stays empty.
      press(KeyEvent.VK_ESCAPE, 0);

      // the format painter copies the area with the formats; a cell copied alone is not merged
      click(c4.left + 3, c4.top + 3, 0);
      controller.startFormatPaint();
      O.Rect b10 = cell(9, 1), c11 = cell(10, 2);
      dragWith(b10.left + 3, b10.top + 3, c11.left + 3, c11.top + 3, 0);
      // C11, inside the painted target, reports B10:C11 as its merged area.
      assertEquals("B10:C11", sheet.getMergedCell(10, 2).toString());
      controller.startFormatPaint();
      O.Rect e10 = cell(9, 4), f10 = cell(9, 5);
      dragWith(e10.left + 3, e10.top + 3, f10.left + 3, f10.top + 3, 0);
      // After the second painter run, E10's format must come out without the merge flag.
      assertFalse(sheet.getCell(9, 4).m_format.m_bMergeCells);
    });
  }

  /**
   * Edits A1 in place with Enter, F2, Escape and Tab, then undoes and redoes through the captured
   * edits; the last part hides row 2 and column B.
   */
  @Test
  public void editsACellInPlaceAndUndoesTheEdit() throws Exception
  {
    onView(() -> {
      // Typing a character on the host starts an edit of the active cell, A1.
      type('4');
      assertTrue(controller.isEditing());
      press(KeyEvent.VK_ENTER, 0);
      // C1 holds =A1*2, so 4 in A1 makes it show 8, and Enter moves the active cell down to row 1.
      assertEquals("4", text(0, 0, 0));
      assertEquals("8", text(0, 0, 2));
      assertEquals(1, view.getSelection().getActiveRow());

      press(KeyEvent.VK_UP, 0);
      press(KeyEvent.VK_F2, 0);
      assertTrue(controller.isEditing());
      // The text replaced here never reaches the cell, because Escape cancels the edit and A1
      // stays at 4.
      controller.currentEditTarget().replaceSelection("7");
      press(KeyEvent.VK_ESCAPE, 0);
      assertFalse(controller.isEditing());
      assertEquals("4", text(0, 0, 0));

      type('6');
      press(KeyEvent.VK_TAB, 0);
      assertEquals("6", text(0, 0, 0));
      assertEquals(1, view.getSelection().getActiveCol());

      // Two edits: entering 4 and entering 6; the cancelled edit adds none.
      assertEquals(2, edits.size());
      // Undoing the second edit brings A1 back from 6 to 4.
      edits.get(1).undo();
      assertEquals("4", text(0, 0, 0));
      press(KeyEvent.VK_DOWN, 0);
      // Undoing the first edit brings A1 back to 10, so C1 is 20 again; the key presses between
      // move the selection away from A1.
      edits.get(0).undo();
      assertEquals("10", text(0, 0, 0));
      assertEquals("20", text(0, 0, 2));
      press(KeyEvent.VK_RIGHT, 0);
      // Redo writes 4 again, so C1 is 8, and selects A1 though the active cell had moved away.
      edits.get(0).redo();
      assertEquals("4", text(0, 0, 0));
      assertEquals("8", text(0, 0, 2));
      // redo selects the cell it changes
      assertEquals(0, view.getSelection().getActiveRow());
      assertEquals(0, view.getSelection().getActiveCol());

      // Enter and Tab step over hidden rows and columns, as the arrows do
      book.getSheet(0).setRowHidden(1, 1, true);
      // Column B is hidden here; the arguments that follow the column pair are passed as they
      // stand.
      book.getSheet(0).setColInfo(1, 1, false, 0, null, 0, false, true);
      type('5');
      // From A1, Enter skips the hidden row 1 and lands on row 2.
      press(KeyEvent.VK_ENTER, 0);
      assertEquals(2, view.getSelection().getActiveRow());
      type('5');
      // From A3, Tab skips the hidden column 1 and lands on column 2.
      press(KeyEvent.VK_TAB, 0);
      assertEquals(2, view.getSelection().getActiveCol());
    });
  }

  /**
   * Like the other drag, with a move first and the given click count on every event; a count of 2
   * makes the second call of a pair a double click.
   */
  void drag(int x1, int y1, int x2, int y2, int clicks)
  {
    for (MouseMotionListener l : host.getMouseMotionListeners())
      l.mouseMoved(new MouseEvent(host, MouseEvent.MOUSE_MOVED, 0, 0, x1, y1, 0, false));
    for (MouseListener l : host.getMouseListeners())
      l.mousePressed(new MouseEvent(host, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x1, y1, clicks, false, MouseEvent.BUTTON1));
    for (MouseMotionListener l : host.getMouseMotionListeners())
      l.mouseDragged(new MouseEvent(host, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x2, y2, clicks, false));
    for (MouseListener l : host.getMouseListeners())
      l.mouseReleased(new MouseEvent(host, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, clicks, false, MouseEvent.BUTTON1));
  }

  // a dragged form control joins the drawing, shapes paint through the binding's adapters,
  // and undo takes the insertion back
  @Test
  public void insertsAFormControlByDraggingAndUndoesIt() throws Exception
  {
    onView(() -> {
      SheetDrawing drawing = book.getSheet(0).getDrawing();
      // A shape placed with setPos; the pixel checks at E2 later find its outline and fill.
      S.Shape rect = drawing.addAutoShape((short) 0, new ShapeAnchor());
      rect.m_cd.getGRObject().setPos(4, 1, 6, 4);
      ((FormControlDrawingAPI) drawing.getAPI()).drawFormControl(new FormControlType((short) 10));
      O.Rect from = cell(6, 1);
      O.Rect to = cell(7, 3);
      // From inside B7 to two pixels inside the lower right of D8.
      drag(from.left + 2, from.top + 2, to.right - 2, to.bottom - 2, 1);
      assertEquals(2, drawing.getShapeCount());
      assertTrue(drawing.getShapeImpl(1) instanceof CheckBox);
      // The mode ends after one control is drawn, and the insertion is one undo edit.
      assertNull(((FormControlDrawingAPI) drawing.getAPI()).getDrawingModeFormControl());
      assertEquals(1, edits.size());

      BufferedImage image = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
      O.DeviceContext dc = new O.DeviceContext(image.createGraphics(), view.getPalette());
      view.paint(dc, 0, 0, 800, 500);
      dc.dispose();
      O.Rect e2 = cell(1, 4);
      // The pixel on E2's left edge must be black, the rectangle's outline, and five pixels in,
      // white, its fill.
      assertEquals("the rectangle's outline", 0, image.getRGB(e2.left, e2.top + 4) & 0xFFFFFF);
      assertEquals("its fill", 0xFFFFFF, image.getRGB(e2.left + 5, e2.top + 4) & 0xFFFFFF);

      edits.get(0).undo();
      assertEquals(1, drawing.getShapeCount());
      edits.get(0).redo();
      assertEquals(2, drawing.getShapeCount());

      // a click toggles the check box and its linked cell; a click on a list box's item selects it
      CheckBox check = (CheckBox) drawing.getShapeImpl(1);
      // The arguments link the check box to A10, as the TRUE asserted for row 9, column 0 shows.
      check.setCell((short) 1, 9, 0);
      // A click just inside the control's top left, at B7, toggles it.
      click(from.left + 6, from.top + 6, 0);
      assertTrue(check.isChecked());
      assertEquals("TRUE", text(0, 9, 0));
      ShapeAnchor anchor = new ShapeAnchor();
      anchor.setCol1(5);
      anchor.setRow1(1);
      anchor.setCol2(7);
      anchor.setRow2(8);
      // The anchor spans columns 5 to 7 and rows 1 to 8; the control is read as a DropDown and
      // linked to A11.
      DropDown list = (DropDown) drawing.addFormControl((short) 11, anchor);
      list.addItem("North");
      list.addItem("South");
      list.setCellLink("$A$11");
      dc = new O.DeviceContext(image.createGraphics(), view.getPalette());
      view.paint(dc, 0, 0, 800, 500);
      // The font is set on the context only to learn the text height used to aim the click below.
      dc.setFont(new O.TextFont(book.getGroup()));
      O.Rect f2 = cell(1, 5);
      // Half a line more than one text height below F2's top, plus 2 pixels, lands on the second
      // item, so the value is 2 and A11 shows 2.
      click(f2.left + 6, f2.top + 2 + dc.getTextHeight() * 3 / 2, 0);
      dc.dispose();
      assertEquals(2, list.getValue());
      assertEquals("2", text(0, 10, 0));

      // a copy of the sheet carries its drawing, and its controls write to the copy's cells
      BookTest.enter(book.getSheet(0), 0, 9, "Head");
      // The autofilter adds its own shape, so the copied drawing has four: the rectangle, the
      // check box, the list and the filter's shape.
      new Range(book.getSheet(0), new CellRange(0, 9, 3, 9)).autoFilter();
      BookViewInfo info = new BookViewInfo(book);
      info.setActiveSheet(0);
      int last = book.getSheetCount();
      SnapshotEdit copyEdit = SnapshotEdit.getGlobalEdit(book);
      // The copy goes in after the last sheet; undo and redo of the global edit must leave a
      // working copy.
      book.copySheet(last, info);
      copyEdit.undo();
      copyEdit.redo();
      SheetDrawing copied = book.getSheet(last).getDrawing();
      assertEquals(4, copied.getShapeCount());
      ((CheckBox) copied.getShapeImpl(1)).setCheckedValue(false);
      assertEquals("FALSE", text(last, 9, 0));
      assertEquals("TRUE", text(0, 9, 0));

      // a drop-down is made for the view (FormControlSource)
      ((FormControlDrawingAPI) drawing.getAPI()).drawFormControl(new FormControlType((short) 20));
      // The same drag in the new mode must produce a DropDown, as the third shape.
      drag(from.left + 2, from.top + 2, to.right - 2, to.bottom - 2, 1);
      assertTrue(drawing.getShapeImpl(2) instanceof DropDown);
    });
  }

  @Test
  public void editsATextBoxInPlace() throws Exception
  {
    // Puts a text box over part of the sheet, opens it for editing with a click and then a double
    // click, types into the editor and ends the edit with a click on a cell.
    onView(() -> {
      S.Shape box = book.getSheet(0).getDrawing().addAutoShape((short) 3, new ShapeAnchor());
      box.m_cd.getGRObject().setPos(4, 1, 6, 4);
      box.m_ct.setText("before");
      O.Rect e3 = cell(2, 4);
      // The first call selects the box and the second, with a click count of 2, opens its text for
      // editing.
      drag(e3.left + 4, e3.top + 4, e3.left + 4, e3.top + 4, 1);
      drag(e3.left + 4, e3.top + 4, e3.left + 4, e3.top + 4, 2);
      assertTrue(controller.isEditTextbox(box.m_ct));
      ((TextBoxEditor) view.getEditInfo()).getMFTextArea().replaceSelection(" after");
      // Typing goes to the editor only; the box keeps its old text until the edit ends.
      assertEquals("before", box.m_ct.getText());
      O.Rect b10 = cell(9, 1);
      // A click on B10, outside the box, ends the edit and writes the editor's text into the box.
      click(b10.left + 3, b10.top + 3, 0);
      assertFalse(controller.isEditTextbox());
      assertEquals("before after", box.m_ct.getText());
    });
  }

  @Test
  public void scrollsWithKeysWheelAndDragAndTheScrollbarsFollow() throws Exception
  {
    // Checks PageDown, Scroll Lock, the wheel, showCell and a drag past the bottom, and that the
    // scrollbars follow once settled.
    onView(() -> {
      press(KeyEvent.VK_PAGE_DOWN, 0);
      assertTrue(view.getTopRow() > 10);
      // PageDown scrolls by a page and puts the active cell on the new top row.
      assertEquals(view.getTopRow(), view.getSelection().getActiveRow());
      // with Scroll Lock the arrows scroll and the active cell stays
      int top = view.getTopRow();
      // Scroll Lock is pressed once on and once off; in between Down scrolls the view a row and
      // leaves the active row where it was.
      press(KeyEvent.VK_SCROLL_LOCK, 0);
      press(KeyEvent.VK_DOWN, 0);
      press(KeyEvent.VK_SCROLL_LOCK, 0);
      assertEquals(top + 1, view.getTopRow());
      assertEquals(top, view.getSelection().getActiveRow());
    });
    // The scrollbars are refreshed by queued updates, so they are read only after settle.
    settle();
    assertEquals(view.getTopRow(), view.vScrollbars[0].getValue());
    SwingUtilities.invokeAndWait(() -> {
      int top = view.getTopRow();
      // The test expects this wheel call to scroll three rows down, from top to top + 3.
      controller.scrollWheel(-120, 120, 3);
      assertEquals(top + 3, view.getTopRow());
      // Row 200 and column 30 must come into view, which scrolls the columns too, so the left
      // column is past 0.
      view.showCell(200, 30);
      assertTrue(view.getTopRow() <= 200 && view.getLeftCol() <= 30 && view.getLeftCol() > 0);
      // a drag below the view scrolls down by itself
      int before = view.getTopRow();
      // A cell one row below the top in column 31, in the pane just scrolled.
      O.Rect c = cell(view.getActivePane(), before + 1, 31);
      mouse(MouseEvent.MOUSE_MOVED, c.left + 3, c.top + 3, 0, 0);
      mouse(MouseEvent.MOUSE_PRESSED, c.left + 3, c.top + 3, InputEvent.BUTTON1_DOWN_MASK, 1);
      // y = 495 lies near the bottom of the 500-pixel host, below the rows, so the drag scrolls
      // the view down by itself.
      mouse(MouseEvent.MOUSE_DRAGGED, c.left + 3, 495, InputEvent.BUTTON1_DOWN_MASK, 0);
      mouse(MouseEvent.MOUSE_RELEASED, c.left + 3, 495, 0, 1);
      assertTrue(view.getTopRow() > before);
    });
    settle();
    assertEquals(view.getTopRow(), view.vScrollbars[0].getValue());
    assertEquals(view.getLeftCol(), view.hScrollbars[0].getValue());
  }

  @Test
  public void freezesAndSplitsThePanesAndMovesBetweenThem() throws Exception
  {
    // Freezes panes at D5, scrolls, clicks into the frozen part, unfreezes, splits into four
    // panes, checks which pane frames its active cell, and re-freezes.
    onView(() -> {
      view.getSelection().setSelection(4, 3);
      // With D5 active, freezing makes pane 0 start at row 4 and column 3.
      view.autoFreezePanes();
      assertTrue(view.getSheetViewInfo().isFrozenPanes());
      assertEquals(0, view.getActivePane());
      assertEquals(4, view.getTopRow(0));
      assertEquals(3, view.getLeftCol(0));
      // Twice the wheel delta of the scroll test: pane 0's top goes from 4 to 10, six rows, and
      // pane 2 follows while pane 3 stays at row 0.
      controller.scrollWheel(-240, 120, 3);
      // the panes below the split scroll together, the frozen rows stay
      assertEquals(10, view.getTopRow(0));
      assertEquals(10, view.getTopRow(2));
      assertEquals(0, view.getTopRow(3));
      // a click on a frozen cell selects it; a move up to it takes the rows below back up, together
      O.Rect b2 = cell(3, 1, 1);
      click(b2.left + 3, b2.top + 3, 0);
      assertEquals(1, view.getSelection().getActiveRow());
      assertEquals(1, view.getSelection().getActiveCol());
      // Extending the selection from B2 scrolls panes 0 and 2 back to row 4 together, and column 3
      // stays the left column.
      press(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
      assertEquals(4, view.getTopRow(0));
      assertEquals(4, view.getTopRow(2));
      assertEquals(3, view.getLeftCol(0));
      view.unfreeze();
      // the undo keeps the active cell and shows it
      assertEquals(1, view.getSelection().getActiveRow());
      assertEquals(0, view.getTopRow(3));

      view.autoSplit(true, true);
      for (int i = 0; i < 4; i++)
        assertTrue(view.isVisiblePane(i));
      int active = view.getActivePane();
      // F6 moves the active pane to another of the four.
      press(KeyEvent.VK_F6, 0);
      assertNotEquals(active, view.getActivePane());
      // One row below pane 2's top, so the click hits a cell inside pane 2 and makes it active.
      O.Rect c = cell(2, view.getTopRow(2) + 1, view.getLeftCol(2));
      click(c.left + 3, c.top + 3, 0);
      assertEquals(2, view.getActivePane());
      assertEquals(view.getTopRow(2) + 1, view.getSelection().getActiveRow());

      // only the active pane frames its active cell; the headings above it show its selection
      view.getSheetViewInfo().getSelection(3).setSelection(view.getTopRow(3), view.getLeftCol(3));
      O.Rect d = cell(0, view.getTopRow(0) + 1, view.getLeftCol(0) + 1);
      click(d.left + 3, d.top + 3, 0);
      assertEquals(0, view.getActivePane());
      BufferedImage image = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
      O.DeviceContext dc = new O.DeviceContext(image.createGraphics(), view.getPalette());
      view.paint(dc, 0, 0, 800, 500);
      dc.dispose();
      O.Rect a = cell(3, view.getTopRow(3), view.getLeftCol(3));
      // The right edge of the active cell in pane 0 must be black from the frame; the same spot on
      // pane 3's active cell must not be.
      assertEquals(0, image.getRGB(d.right - 1, d.top + 5) & 0xFFFFFF);
      assertNotEquals(0, image.getRGB(a.right - 1, a.top + 5) & 0xFFFFFF);
      int y = cell(1, view.getTopRow(1), 0).top - 5;
      // The row heading beside pane 3's active cell and the column heading above pane 1 must have
      // the same colour, both showing pane 0's selection.
      assertEquals(image.getRGB(3, a.top + 5), image.getRGB(d.left + 3, y));

      // A1 active freezes at the middle of the view; a page down scrolls only the panes below
      click(c.left + 3, c.top + 3, 0);
      // After a click back into pane 2, splitting again leaves the active column equal to pane 3's
      // left column.
      view.autoSplit(true, true);
      assertEquals(view.getLeftCol(3), view.getSelection().getActiveCol());
      view.getSelection().setSelection(0, 0);
      view.autoFreezePanes();
      int top = view.getTopRow(3);
      // With A1 active the freeze falls at the middle of the view; PageDown must leave pane 3's
      // top row as it was.
      press(KeyEvent.VK_PAGE_DOWN, 0);
      assertEquals(top, view.getTopRow(3));
      assertTrue(view.isVisiblePane(0));

      // a split that shows more panes starts the new ones at their top left cell
      view.unfreeze();
      view.getSelection().setSelection(view.getTopRow() + 5, 5);
      // Splitting one way and then the other shows more panes; the new pane 2 must have its active
      // row on its top row.
      view.autoSplit(false, true);
      view.autoSplit(true, false);
      SheetViewInfo svi = view.getSheetViewInfo();
      assertEquals(svi.getTopRowInPane(2), svi.getSelection(2).getActiveRow());
    });
  }

  @Test
  public void fitsColumnsAndRowsToTheirContents() throws Exception
  {
    // Fits column C and row 2 to their contents by double-clicking heading borders and by calling
    // the view directly.
    onView(() -> {
      Sheet sheet = book.getSheet(0);
      BookTest.enter(sheet, 1, 2, "a rather longer text");
      BookTest.enter(sheet, 2, 2, "short");
      view.updateGUI();
      O.Rect c1 = cell(0, 2);
      invalidated.clear();
      // A double click on the right border of C's heading fits the column; c1.top - 5 is in the
      // headings.
      doubleClick(c1.right, c1.top - 5);
      int fitted = sheet.getColWidth(2);
      assertTrue(fitted > 2 * 256 * 8);
      // shown at once at its new width
      assertFalse(invalidated.isEmpty());
      // as wide as the longest text, not as all the texts together
      view.setColWidthAuto(1, 2, 1, 2, true);
      assertEquals(fitted, sheet.getColWidth(2));

      sheet.setRowHeight(1, 1500);
      view.updateGUI();
      O.Rect b2 = cell(1, 0);
      // x = 3 is in the row headings and b2.bottom is row 2's lower border, so the double click
      // fits row 2 after its height was set to 1500.
      doubleClick(3, b2.bottom);
      assertTrue(sheet.getRowHeight(1) < 600);

      long heard = book.getModifiedCount();
      // Fitting to C1 alone, which shows only 20, must give less than half the width fitted to the
      // long text.
      view.setColWidthAuto(0, 2, 0, 2, true);
      assertTrue(sheet.getColWidth(2) < fitted / 2);
      // the book's listeners hear of the new width
      assertTrue(book.getModifiedCount() > heard);
      sheet.setRowHeight(2, 1500);
      // Row 3 (index 2) is fitted over columns 0 to 16383.
      view.setRowHeightAuto(2, 0, 2, 16383, false, false);
      assertTrue(sheet.getRowHeight(2) < 600);
    });
  }

  @Test
  public void showsAndFollowsHyperlinks() throws Exception
  {
    List<String> followed = new ArrayList<String>();
    // Puts a hyperlink on A3 and a HYPERLINK formula in A4, then moves over and clicks them while
    // a listener records each followed link with its type.
    onView(() -> {
      Sheet sheet = book.getSheet(0);
      BookTest.enter(sheet, 2, 0, "Hello");
      sheet.addHyperlink(2, 0, 2, 0, "https://example.org/hello", 1, "Say hello");
      BookTest.enter(sheet, 3, 0, "=HYPERLINK(\"https://example.org/\",\"https://example.org/\")");
      controller.addControllerListener(new ListenerAdapter()
      {
        public boolean hyperlinkClicked(String link, int type)
        {
          followed.add(link + " " + type);
          return true;
        }
      });
      view.updateGUI();
      javax.swing.JComponent tips = (javax.swing.JComponent) host;
      O.Rect a3 = cell(2, 0);
      mouse(MouseEvent.MOUSE_MOVED, a3.left + 3, a3.top + 3, 0, 0);
      // Moving over A3 sets the host's tooltip to the link's tip text.
      assertEquals("Say hello", tips.getToolTipText());
      click(a3.left + 3, a3.top + 3, 0);
      assertEquals("https://example.org/hello 1", followed.get(0));
      // The followed link is added to the sheet's m_followed, one entry after one click.
      assertEquals(1, sheet.m_followed.size());

      O.Rect a4 = cell(3, 0);
      mouse(MouseEvent.MOUSE_MOVED, a4.left + 3, a4.top + 3, 0, 0);
      // For the formula, the tooltip is the link text the formula gives.
      assertEquals("https://example.org/", tips.getToolTipText());
      click(a4.left + 3, a4.top + 3, 0);
      assertEquals("https://example.org/ 1", followed.get(1));
      O.Rect b4 = cell(3, 1);
      mouse(MouseEvent.MOUSE_MOVED, b4.left + 3, b4.top + 3, 0, 0);
      // Over B4, with no link, the tooltip must be cleared to null.
      assertNull(tips.getToolTipText());
    });
  }

  @Test
  public void drawsABlockShrinkingItUntilItFits() throws Exception
  {
    // Draws A1 and the blocks below into a 300 by 200 image with view.draw, which must shrink the
    // block to fit, and checks fonts, texts, tint and what is left out.
    onView(() -> {
      for (int r = 0; r < 30; r++)
        BookTest.enter(book.getSheet(0), r, 1, "x");
      view.getSelection().setSelection(0, 0);
      // a shape in E1:J5, outside the block, is left out of its picture
      book.getSheet(0).getDrawing().addAutoShape((short) 0, new ShapeAnchor()).m_cd.getGRObject().setPos(4, 0, 9, 4);
      // a check box inside it writes its label at the picture's zoom, as the cells are written
      FormControlDrawingAPI controls = (FormControlDrawingAPI) book.getSheet(0).getDrawing().getAPI();
      // The label Box is set on the new control so that its font scale is recorded when the block
      // is drawn.
      com.mirafen.GRObject.getGRObject(controls.addFormControl(new FormControlType((short) 10), controls.createShapeAnchor(0, 1, 1, 3))).setText("Box");
      view.getDrawingView();
      BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
      List<Integer> fontScales = new ArrayList<Integer>();
      // The recorder keeps the scale of every setFont call; the last one is the check box label's,
      // drawn after the cells.
      O.DeviceContext dc = new O.DeviceContext(image.createGraphics(), view.getPalette())
      {
        public void setFont(O.TextFont font, int scale, int logPixelsY)
        {
          fontScales.add(scale);
          super.setFont(font, scale, logPixelsY);
        }
      };
      int[] rows = { 30 };
      int[] cols = { 3 };
      // rows and cols ask for 30 rows and 3 columns; both arrays come back unchanged, so the whole
      // block was drawn.
      view.draw(dc, 0, 0, 300, 200, 0, 0, rows, cols, -1, -1, -1, -1, true, false, false, 100, false, false, true);
      dc.dispose();
      assertEquals(30, rows[0]);
      assertEquals(3, cols[0]);
      // The label's last font scale must be 38, the zoom the block was shrunk to.
      assertEquals(38, fontScales.get(fontScales.size() - 1).intValue());
      // the texts down to B30 are drawn inside the area, with no selection tint
      int dark = 0;
      int tinted = 0;
      // Dark pixels in the bottom quarter show that texts down to B30 were drawn inside the
      // 200-pixel height.
      for (int x = 0; x < 300; x++)
        for (int y = 150; y < 200; y++)
        {
          int rgb = image.getRGB(x, y);
          if ((rgb & 0xFF) < 0x60)
            dark++;
        }
      // Counts bluish pixels, blue more than 30 above red; none may appear, since no selection
      // tint is drawn.
      for (int x = 0; x < 300; x++)
        for (int y = 0; y < 200; y++)
          if ((image.getRGB(x, y) & 0xFF) - (image.getRGB(x, y) >> 16 & 0xFF) > 30)
            tinted++;
      assertTrue(dark > 10);
      assertEquals(0, tinted);
      // The right two thirds of the top half must match the bottom right corner pixel, so nothing
      // was drawn there and the shape in E1:J5 was left out.
      for (int x = 100; x < 300; x++)
        for (int y = 0; y < 100; y++)
          assertEquals(image.getRGB(299, 199), image.getRGB(x, y));
    });
  }

  // the fill handle copies a formula with its relative references moved
  @Test
  public void fillHandleCopiesFormulasThatFollowTheirCells() throws Exception
  {
    // Fills C1 down with the handle, moves cells by dragging the selection's border, and checks
    // formulas, references and undo for overlapping moves.
    onView(() -> {
      BookTest.enter(book.getSheet(0), 2, 0, "7");
      O.Rect c1 = cell(0, 2), c3 = cell(2, 2);
      click(c1.left + 3, c1.top + 3, 0);
      // The drag starts on C1's lower right corner, the fill handle; filled into C3, =A1*2 becomes
      // =A3*2, which is 7 * 2 = 14.
      drag(c1.right, c1.bottom, c3.left + 3, c3.top + 3);
      assertEquals("=A3*2", edit(2, 2));
      assertEquals("14", text(0, 2, 2));

      // dragging the selection's border moves the cells, their formulas still refer to A1:A3
      O.Rect e1 = cell(0, 4);
      BookTest.enter(book.getSheet(0), 0, 6, "=C3+1");
      // The point 1 pixel inside the left edge of C1 lies on the selection's border, so the drag
      // moves C1:C3 to E1:E3 instead of starting a new selection.
      dragWith(c1.left + 1, c1.top + 5, e1.left + 1, e1.top + 5, 0);
      assertEquals("=A3*2", edit(2, 4));
      assertEquals("", edit(2, 2));
      // and the formulas that refer to them follow them, back and forth with undo and redo
      assertEquals("=E3+1 15", edit(0, 6) + " " + text(0, 0, 6));
      edits.get(edits.size() - 1).undo();
      assertEquals("=C3+1", edit(0, 6));
      edits.get(edits.size() - 1).redo();
      assertEquals("=E3+1", edit(0, 6));
      // onto a target that overlaps it, one row down and back up, each cell read before it is written
      O.Rect e2 = cell(1, 4), e3 = cell(2, 4);
      BookTest.enter(book.getSheet(0), 1, 4, "5");
      select(1, 4, 2, 4);
      // Moving E2:E3 down one row overlaps its source: E2 is left empty, E3 gets 5, E4 gets =A3*2,
      // and G1 follows to =E4+1.
      dragWith(e2.left + 1, e2.top + 5, e3.left + 1, e3.top + 5, 0);
      assertEquals(" 5 =A3*2 =E4+1", edit(1, 4) + " " + edit(2, 4) + " " + edit(3, 4) + " " + edit(0, 6));
      edits.get(edits.size() - 1).undo();
      assertEquals("5 =A3*2 =E3+1", edit(1, 4) + " " + edit(2, 4) + " " + edit(0, 6));
      edits.get(edits.size() - 1).redo();
      select(2, 4, 3, 4);
      // Moving E3:E4 up one row onto E2:E3 gives E2 5, E3 =A3*2 and an empty E4, with G1 back at
      // =E3+1.
      dragWith(e3.left + 1, e3.top + 5, e2.left + 1, e2.top + 5, 0);
      assertEquals("5 =A3*2  =E3+1", edit(1, 4) + " " + edit(2, 4) + " " + edit(3, 4) + " " + edit(0, 6));
    });
  }

  // Ctrl+Shift+Enter enters one array formula over the selection; F2 edits it as entered
  @Test
  public void entersAnArrayFormulaOverTheSelection() throws Exception
  {
    // Selects C1:C3, types a formula and enters it with Ctrl+Shift+Enter, then opens C2 with F2.
    onView(() -> {
      BookTest.enter(book.getSheet(0), 1, 0, "20");
      BookTest.enter(book.getSheet(0), 2, 0, "30");
      O.Rect c1 = cell(0, 2), c3 = cell(2, 2);
      click(c1.left + 3, c1.top + 3, 0);
      click(c3.left + 3, c3.top + 3, InputEvent.SHIFT_DOWN_MASK);
      type('=');
      controller.editor.getInCell().replaceSelection("A1:A3*10");
      // A1:A3 hold 10, 20 and 30, so the array gives 100, 200 and 300 down column C.
      press(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
      assertEquals("100", text(0, 0, 2));
      assertEquals("200", text(0, 1, 2));
      assertEquals("300", text(0, 2, 2));
      // Every cell of the array shows the formula in braces.
      assertEquals("{=A1:A3*10}", edit(1, 2));

      O.Rect c2 = cell(1, 2);
      click(c2.left + 3, c2.top + 3, 0);
      press(KeyEvent.VK_F2, 0);
      // F2 shows the formula without the braces.
      assertEquals("=A1:A3*10", controller.currentEditTarget().getText());
      press(KeyEvent.VK_ESCAPE, 0);
    });
  }

  // the in-cell editor shows the cell's font, alignment and fill, and wraps at its width
  @Test
  public void inCellEditorShowsTheFormatOfItsCell() throws Exception
  {
    // Gives C1 a bold, wrapping, filled format with a changed alignment, opens it with F2 and
    // reads the JTextPane the editor uses.
    onView(() -> {
      Cell c1 = book.getSheet(0).getCell(0, 2);
      // The format and its font are copied before the change so the format other cells share is
      // left as it was; makeFormat then returns the one the cell uses.
      CellFormat format = new CellFormat(c1.m_format);
      format.m_font = new O.TextFont(format.m_font);
      format.m_font.m_bBold = true;
      format.m_nHAlign = 3;
      format.m_bWrap = true;
      format.m_nFillPattern = 1;
      format.m_nFGColor = new O.IndexedColor(5);
      c1.m_format = book.makeFormat(format);
      O.Rect rect = cell(0, 2);
      click(rect.left + 3, rect.top + 3, 0);
      press(KeyEvent.VK_F2, 0);
      javax.swing.JTextPane pane = (javax.swing.JTextPane) controller.editor.getInCell().getNativeComponent();
      assertTrue(pane.getFont().isBold());
      // The fill colour set here must show as a pure yellow background on the pane.
      assertEquals(0xFFFF00, pane.getBackground().getRGB() & 0xFFFFFF);
      assertEquals(javax.swing.text.StyleConstants.ALIGN_RIGHT,
          javax.swing.text.StyleConstants.getAlignment(pane.getParagraphAttributes()));
      // With wrapping on, the editor's preferred width is the cell's width plus 4 pixels.
      assertEquals(rect.right - rect.left + 4, controller.editor.getInCell().getPreferredSize().width);
      press(KeyEvent.VK_ESCAPE, 0);
    });
  }

  // the trackers that move or resize a shape show the AWT cursors they ask for
  @Test
  public void showsTheCursorsOfShapeTrackers() throws Exception
  {
    // Runs without onView: the adapter itself turns the cursor numbers into AWT cursors on the
    // host.
    adapter.setCursor((short) java.awt.Cursor.MOVE_CURSOR);
    assertEquals(java.awt.Cursor.MOVE_CURSOR, host.getCursor().getType());
    adapter.setCursor((short) java.awt.Cursor.SW_RESIZE_CURSOR);
    assertEquals(java.awt.Cursor.SW_RESIZE_CURSOR, host.getCursor().getType());
  }

  @Test
  public void picksReferencesWhileAFormulaIsTyped() throws Exception
  {
    // Starts a formula in D3, picks A1 with a click, cycles its reference with F4, goes to Sheet2
    // for a second pick and then checks that Up ends an entry.
    onView(() -> {
      O.Rect d3 = cell(2, 3);
      click(d3.left + 3, d3.top + 3, 0);
      type('=');
      O.Rect a1 = cell(0, 0);
      click(a1.left + 3, a1.top + 3, 0);
      String cycle = "";
      // F4 turns =A1 into $A$1, A$1, $A1 and then back to A1, four steps; the fifth press starts
      // the cycle again.
      for (int i = 0; i < 4; i++)
      {
        press(KeyEvent.VK_F4, 0);
        cycle += controller.editor.getInCell().getText() + " ";
      }
      assertEquals("=$A$1 =A$1 =$A1 =A1 ", cycle);
      press(KeyEvent.VK_F4, 0);
      assertEquals("=$A$1", controller.editor.getInCell().getText());
      // the edit bar shows what is typed
      assertEquals("=$A$1", controller.editor.editBar.getText());
      controller.editor.getInCell().replaceSelection("+");
      // Ctrl+PageDown goes to the next sheet while the formula is typed, and Right picks B1 there,
      // counted from A1.
      press(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK);
      press(KeyEvent.VK_RIGHT, 0);
      assertEquals("=$A$1+Sheet2!B1", controller.editor.editBar.getText());
      press(KeyEvent.VK_ENTER, 0);
      // Enter goes back to Sheet1 and enters the formula in D3; Sheet2's B1 is empty, so the value
      // is 10 + 0 = 10.
      assertEquals(0, view.getSheet().getSheetNumber());
      assertEquals("=$A$1+Sheet2!B1", entry(0, 2, 3));
      assertEquals("10", text(0, 2, 3));

      // no reference stands after a number: Up ends the entry
      type('=');
      controller.editor.getInCell().replaceSelection("A1*2");
      // The formula ends in a number, so Up enters it in D4 and moves up to row 2 instead of
      // picking a reference.
      press(KeyEvent.VK_UP, 0);
      assertEquals("=A1*2", entry(0, 3, 3));
      assertEquals(2, view.getSelection().getActiveRow());
    });
  }

  // pointing at a body cell of a pivot table read from a file writes its GETPIVOTDATA
  // call, an item of a date field as a DATE call
  @Test
  public void pointingAtAPivotBodyCellWritesItsPivotDataCall() throws Exception
  {
    // Copies the pivot resource into a temporary file, replacing two string items of the row field
    // with date items in the text of each entry, and reads the result.
    java.io.File file = java.io.File.createTempFile("pivot", ".xlsx");
    file.deleteOnExit();
    try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(ViewTest.class.getResourceAsStream("/V/pivot.xlsx"));
         java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file)))
    {
      for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null;)
      {
        // the row field Region holds 6 pm on 5 January and 28 February 2024
        String part = new String(in.readAllBytes(), "UTF-8").replace("<s v=\"North\"/><s v=\"South\"/>",
          "<d v=\"2024-01-05T18:00:00\"/><d v=\"2024-02-28T00:00:00\"/>");
        // Each entry is written under its own name with its new text, so the rebuilt file has the
        // same parts in the same order.
        out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
        out.write(part.getBytes("UTF-8"));
      }
    }
    BookReader.read(file.getPath(), book);
    onView(() -> {
      // The pivot table is on the second sheet.
      view.setSheet(book.getSheet(1));
      O.Rect g9 = cell(8, 6);
      click(g9.left + 3, g9.top + 3, 0);
      type('=');
      // C6: South, as 28 February 2024, and product B
      O.Rect c6 = cell(5, 2);
      click(c6.left + 3, c6.top + 3, 0);
      // Pointing at C6 while typing = in G9 writes a GETPIVOTDATA call with a DATE for the date
      // item, whose value there is 7.
      press(KeyEvent.VK_ENTER, 0);
      assertEquals("=GETPIVOTDATA(\"Sum of Sales\",$A$3,\"Region\",DATE(2024,2,28),\"Product\",\"B\")", entry(1, 8, 6));
      assertEquals("7", text(1, 8, 6));
      // C5: North, with its time of day
      type('=');
      O.Rect c5 = cell(4, 2);
      click(c5.left + 3, c5.top + 3, 0);
      press(KeyEvent.VK_ENTER, 0);
      // The second entry lands in G10, since Enter moved down a row; its item has a time of day,
      // so TIME is added to the DATE.
      assertEquals("=GETPIVOTDATA(\"Sum of Sales\",$A$3,\"Region\",DATE(2024,1,5)+TIME(18,0,0),\"Product\",\"B\")", entry(1, 9, 6));
    });
  }

  // typing, paste and Delete are refused in a pivot table's cells with the pivot table's message
  @Test
  public void refusesChangesToThePivotTablesCells() throws Exception
  {
    // Reads the pivot file without changes, then tries typing, pasting and Delete on the pivot
    // table's cells.
    BookReader.read(new java.io.File(ViewTest.class.getResource("/V/pivot.xlsx").toURI()).getPath(), book);
    onView(() -> {
      view.setSheet(book.getSheet(1));
      // The shown values are kept first to prove that nothing changed afterwards.
      String b5 = text(1, 4, 1), c6 = text(1, 5, 2), d7 = text(1, 6, 3);
      select(4, 1, 4, 1);
      type('9');
      // Typing 9 in B5 and pressing Enter is refused with the message box; Escape then drops the
      // edit.
      press(KeyEvent.VK_ENTER, 0);
      assertEquals("Part of a pivot table cannot be changed.", message);
      press(KeyEvent.VK_ESCAPE, 0);
      assertEquals(b5, text(1, 4, 1));
      BookTest.enter(book.getSheet(1), 9, 6, "1");
      select(9, 6, 9, 6);
      // G10 is copied and pasted onto C6, which must keep its value.
      press(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
      select(5, 2, 5, 2);
      press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
      assertEquals(c6, text(1, 5, 2));
      select(6, 3, 6, 3);
      // Reset so the assertion below sees the message of the Delete, not the one left by the
      // refused typing.
      message = null;
      press(KeyEvent.VK_DELETE, 0);
      assertEquals(d7, text(1, 6, 3));
      assertEquals("Part of a pivot table cannot be changed.", message);
    });
  }

  // a pick in the view of another book of the group takes the book prefix
  @Test
  public void picksAReferenceInTheViewOfAnotherBook() throws Exception
  {
    // A second book in the same group, with its own adapter reporting itself as shown; a formula
    // started in the first window picks a cell in the second.
    Book book2 = new Book(book.getGroup(), false);
    BookTest.enter(book2.getSheet(0), 0, 1, "5");
    II.AwtAdapter adapter2 = new II.AwtAdapter()
    {
      public boolean isShowing()
      {
        return true;
      }
    };
    onView(() -> {
      SheetView view1 = view;
      SheetController controller1 = controller;
      O.Rect d3 = cell(2, 3);
      click(d3.left + 3, d3.top + 3, 0);
      type('=');
      Component editor1 = controller1.editor.getInCell().getNativeComponent();
      // The editor of the first window loses the focus as it would when the user switches windows,
      // and the formula stays open.
      for (FocusListener l : editor1.getFocusListeners())
        l.focusLost(new FocusEvent(editor1, FocusEvent.FOCUS_LOST));
      view1.updateGUI();
      // the second window: a view on book2 with its own controller
      view = new SheetView(book2, adapter2);
      controller = new SheetController(view);
      view.setController(controller);
      adapter2.init(view, controller);
      host = adapter2.getNativeComponent();
      host.setSize(800, 500);
      view.onResize();
      // the press in the second window picks, before its focus event comes
      O.Rect b1 = cell(0, 1);
      // The press in the second window picks B1 for the first window's formula, with the book and
      // sheet as prefix.
      click(b1.left + 3, b1.top + 3, 0);
      assertEquals("=[Book2]Sheet1!B1", controller1.editor.getInCell().getText());
      assertFalse(controller.isEditing());
      // F4 cycles the cell part and keeps the prefix
      press(KeyEvent.VK_F4, 0);
      assertEquals("=[Book2]Sheet1!$B$1", controller1.editor.getInCell().getText());
      // Enter in the second window enters the formula in the first, whose selection moves on
      press(KeyEvent.VK_ENTER, 0);
      // The second window's selection stays on row 0 while the first moves from D3 down to row 3.
      assertEquals(0, view.getSelection().getActiveRow());
      assertEquals(3, view1.getSelection().getActiveRow());
      assertEquals("=[Book2]Sheet1!$B$1", entry(0, 2, 3));
      assertEquals("5", text(0, 2, 3));
    });
  }

  @Test
  public void deleteClearsTheContentsOfTheSelection() throws Exception
  {
    // Gives A1 a date value format, clears A1:C1 with Delete, and checks that formats stay and
    // merged areas are handled by clear and clearRange.
    onView(() -> {
      Sheet sheet = book.getSheet(0);
      // The value format under which the 1 entered below shows as a date.
      sheet.getCell(0, 0).m_format = book.makeFormat(book.getValueFormat(14));
      select(0, 0, 0, 2);
      // Delete empties A1 and the formula in C1.
      press(KeyEvent.VK_DELETE, 0);
      assertEquals("", text(0, 0, 0));
      assertEquals("", entry(0, 0, 2));
      // the formats stay: a number entered again shows as a date
      BookTest.enter(sheet, 0, 0, "1");
      assertEquals("1/1/1900", text(0, 0, 0));
      // The Delete was the only edit, so undoing edits.get(0) brings C1's formula and its 20 back.
      edits.get(0).undo();
      assertEquals("20", text(0, 0, 2));

      // clearing formats (bit 1) keeps values and ends merged areas inside the range
      sheet.mergeCellsDirect(2, 0, 3, 1, false);
      // The range A1:B4 covers the whole merged area A3:B4, so clearing formats ends the merge and
      // A1 keeps its value.
      sheet.clear(0, 0, 3, 1, false, (short) 0, (short) 1, false);
      assertEquals("10", text(0, 0, 0));
      assertNull(sheet.getMergedCell(2, 0));
      // a merged area refuses to lose its format in part (a selection grows over the whole area)
      sheet.mergeCellsDirect(2, 0, 3, 1, false);
      // A4:B5 covers only part of the merged area A3:B4; this call, with 6, goes through while the
      // one with 1, which clears formats, must throw.
      controller.getAction().clearRange(new CellRange(3, 0, 4, 1), false, (short) 0, (short) 6, true);
      try
      {
        controller.getAction().clearRange(new CellRange(3, 0, 4, 1), false, (short) 0, (short) 1, true);
        fail();
      }
      catch (SheetOperationException e)
      {
        assertEquals("Part of a merged cell cannot be changed.", e.getMessage());
      }
    });
  }

  @Test
  public void theFormatPainterCopiesFormatsToTheCellsDraggedOver() throws Exception
  {
    // Starts the painter from A1's date format and paints B3:B4 by dragging; then paints a merged
    // area with a single click.
    onView(() -> {
      Sheet sheet = book.getSheet(0);
      sheet.getCell(0, 0).m_format = book.makeFormat(book.getValueFormat(14));
      controller.startFormatPaint();
      BookTest.enter(sheet, 2, 1, "2");
      O.Rect b3 = cell(2, 1), b4 = cell(3, 1);
      dragWith(b3.left + 3, b3.top + 3, b4.left + 3, b4.top + 3, 0);
      // The painter ends after one drag, and B3's 2 shows as a date.
      assertFalse(controller.isFormatPaintMode());
      assertEquals("1/2/1900", text(0, 2, 1));
      // B4 must share A1's very format object, as makeFormat gave it, not a copy.
      assertSame(sheet.getCell(0, 0).m_format, sheet.getCell(3, 1).m_format);
      // a click paints a merged area onto as many cells
      sheet.mergeCellsDirect(0, 5, 0, 6, false);
      O.Rect f1 = cell(0, 5), a10 = cell(9, 0);
      // F1 is clicked to make the merged area F1:G1 the source; a click on A10 then merges
      // A10:B10, two cells as wide.
      click(f1.left + 3, f1.top + 3, 0);
      controller.startFormatPaint();
      click(a10.left + 3, a10.top + 3, 0);
      assertEquals("A10:B10", sheet.getMergedCell(9, 0).toString());
    });
  }

  @Test
  public void sheetTabsRenameMoveCopyAndInsertSheets() throws Exception
  {
    // Reorders the two tabs by dragging, renames, moves, copies and adds sheets, checks manual
    // recalculation, then switches panes with F6.
    onView(() -> {
      // a drag of Sheet1 onto Sheet2 puts it after Sheet2, a drag past the last tab at the end
      for (String order : new String[] { "Sheet2,Sheet1", "Sheet1,Sheet2" })
      {
        List<Integer> tabX = new ArrayList<Integer>();
        // A painting pass where each drawText of this overload records the left x of the bounds
        // passed in; the first two record the positions of the first and second tabs.
        view.paint(new O.DeviceContext(new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB).createGraphics(), view.getPalette())
        {
          public void drawText(BI.TextBuffer text, O.Bounds r, long style)
          {
            tabX.add(r.x);
          }
        }, 0, 0, 800, 500);
        // y = 492 is in the tab bar near the bottom. The first pass drags the first tab onto the
        // second; the second pass drags the new first tab to x = 790, past the last tab.
        drag(tabX.get(0), 492, order.startsWith("Sheet2") ? tabX.get(1) : 790, 492);
        assertEquals(order, book.getSheet(0).getName() + "," + book.getSheet(1).getName());
      }
      view.setSheet(book.getSheet(0));
      typedText = "Data";
      // A double click on a tab asks the adapter for a name, which returns typedText.
      controller.onDblClickTab(0);
      assertEquals("Data", book.getSheet(0).getName());
      // The move puts Data after Sheet2, and the view keeps showing the moved sheet, now at index
      // 1.
      controller.onMoveTabs(2);
      assertEquals("Sheet2,Data", book.getSheet(0).getName() + "," + book.getSheet(1).getName());
      assertSame(book.getSheet(1), view.getSheet());
      // The copy is named Data (2), stands at index 0 and carries A1's 10.
      controller.onCopyTabs(0);
      assertEquals("Data (2)", book.getSheet(0).getName());
      assertEquals("10", text(0, 0, 0));
      // The new sheet makes four and becomes the sheet shown.
      controller.onNewTab();
      assertEquals(4, book.getSheetCount());
      assertSame(book.getSheet(3), view.getSheet());
      // a name in use is refused

      view.setSheet(book.getSheet(2));
      // With recalculation off, 5 in A1 leaves C1 at 20 until F9 makes it 5 * 2 = 10.
      book.m_bAutoRecalc = false;
      BookTest.enter(view.getSheet(), 0, 0, "5");
      assertEquals("20", text(2, 0, 2));
      press(KeyEvent.VK_F9, 0);
      assertEquals("10", text(2, 0, 2));
      BookTest.enter(view.getSheet(), 0, 0, "6");
      // After 6 is entered, Ctrl+Shift+F9 recalculates to 6 * 2 = 12.
      press(KeyEvent.VK_F9, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
      assertEquals("12", text(2, 0, 2));

      // A split set by pixels needs onResize before F6 can switch between the panes.
      view.getSheetViewInfo().setSplit(200, 100);
      view.onResize();
      int pane = view.getActivePane();
      press(KeyEvent.VK_F6, 0);
      assertNotEquals(pane, view.getActivePane());
    });
  }

  @Test
  public void listenersHearOfEditsAndLinksAndMayVetoAnEdit() throws Exception
  {
    // The listener returns veto[0] from startEdit and veto[1] from endEdit; true vetoes, and the
    // flags are switched in the middle of the steps.
    List<String> heard = new ArrayList<String>();
    boolean[] veto = new boolean[2];
    onView(() -> {
      controller.addControllerListener(new ListenerAdapter()
      {
        public boolean startEdit(BI.TextBuffer cell, boolean accept)
        {
          heard.add("start");
          return veto[0];
        }

        public boolean endEdit(BI.TextBuffer cell, boolean accept)
        {
          heard.add("end " + cell);
          return veto[1];
        }

        public void cancelEdit()
        {
          heard.add("cancel");
        }

        public boolean hyperlinkClicked(String link, int type)
        {
          heard.add("link " + link);
          return true;
        }

        public void objectClicked(com.mirafen.GRObject object)
        {
          heard.add("object " + object.getID());
        }
      });
      type('5');
      press(KeyEvent.VK_ESCAPE, 0);
      type('6');
      press(KeyEvent.VK_ENTER, 0);
      // 5 then Escape gives start and cancel; 6 then Enter gives start and end with the text, and
      // A1 becomes 6.
      assertEquals("[start, cancel, start, end 6]", heard.toString());
      veto[1] = true;
      type('8');
      // With endEdit vetoing, Enter keeps the editor open and A2 stays empty.
      press(KeyEvent.VK_ENTER, 0);
      assertTrue(controller.isEditing());
      assertEquals("", text(0, 1, 0));
      press(KeyEvent.VK_ESCAPE, 0);
      veto[0] = true;
      // With startEdit vetoing, the typed 7 starts no edit and A1 keeps 6.
      type('7');
      assertFalse(controller.isEditing());
      assertEquals("6", text(0, 0, 0));

      BookTest.enter(book.getSheet(0), 4, 1, "=HYPERLINK(\"https://example.com\",\"Example\")");
      // Following the link of a HYPERLINK formula goes to the listener first, which reports link
      // and the text.
      view.followHyperlink(4, 1, book.getSheet(0).getHyperlinkText(4, 1), book.getSheet(0).getHyperlinkType(4, 1));
      assertTrue(heard.get(heard.size() - 1).startsWith("link "));

      ShapeAnchor anchor = new ShapeAnchor();
      anchor.setCol1(3);
      anchor.setRow1(3);
      anchor.setCol2(5);
      anchor.setRow2(6);
      S.Shape shape = book.getSheet(0).getDrawing().addAutoShape((short) 0, anchor);
      // onResize lays out the new shape so the click can find it.
      view.onResize();
      O.Rect e5 = cell(4, 4);
      // E5 lies inside the shape, so the listener hears objectClicked with the shape's id.
      click(e5.left + 3, e5.top + 3, 0);
      assertEquals("object " + shape.m_cd.getID(), heard.get(heard.size() - 1));
    });
  }

  @Test
  public void completesATypedEntryFromTheTextsAboveIt() throws Exception
  {
    // Puts Hello and World above A4, types the start of one and checks the completion, then makes
    // two texts begin alike.
    onView(() -> {
      Sheet sheet = book.getSheet(0);
      BookTest.enter(sheet, 1, 0, "Hello");
      BookTest.enter(sheet, 2, 0, "World");
      select(3, 0, 3, 0);
      type('h');
      assertEquals("Hello", controller.editor.getInCell().getText());
      // The completed part after the typed h is selected, so the selection starts at 1 and further
      // typing replaces it.
      assertEquals(1, controller.editor.getInCell().getSelectionStart());
      // E matches the completion despite its case, so the text stays Hello.
      type('E');
      assertEquals("Hello", controller.editor.getInCell().getText());
      press(KeyEvent.VK_ENTER, 0);
      assertEquals("Hello", text(0, 3, 0));
      // two texts that begin alike give no completion
      BookTest.enter(sheet, 3, 0, "Help");
      // With Hello above and Help now in A4, an h typed in A5 matches both, so no completion is
      // offered.
      type('h');
      assertEquals("h", controller.editor.getInCell().getText());
    });
  }

  @Test
  public void theFillHandleContinuesSeriesAndLists() throws Exception
  {
    // Fills a series from two numbers, a date and a custom list with the fill handle.
    onView(() -> {
      Sheet sheet = book.getSheet(0);
      BookTest.enter(sheet, 2, 0, "1");
      BookTest.enter(sheet, 3, 0, "3");
      BookTest.enter(sheet, 2, 1, "45000");
      sheet.getCell(2, 1).m_format = book.makeFormat(book.getValueFormat(14));
      book.getAutoFiller().addItems("North,East,South,West");
      BookTest.enter(sheet, 2, 2, "South");

      select(2, 0, 3, 0);
      O.Rect a4 = cell(3, 0), a6 = cell(5, 0);
      // 1 and 3 give a step of 2, so A5 and A6 get 5 and 7.
      dragWith(a4.right, a4.bottom, a6.left + 3, a6.top + 3, 0);
      assertEquals("5", text(0, 4, 0));
      assertEquals("7", text(0, 5, 0));

      select(2, 1, 2, 1);
      O.Rect b3 = cell(2, 1), b5 = cell(4, 1);
      // A single date cell filled down adds a day per row.
      dragWith(b3.right, b3.bottom, b5.left + 3, b5.top + 3, 0);
      assertEquals("3/16/2023", text(0, 3, 1));
      assertEquals("3/17/2023", text(0, 4, 1));

      select(2, 2, 2, 2);
      O.Rect c3 = cell(2, 2), c5 = cell(4, 2);
      // The list North, East, South, West continues after South with West and then wraps round to
      // North.
      dragWith(c3.right, c3.bottom, c5.left + 3, c5.top + 3, 0);
      assertEquals("West", text(0, 3, 2));
      assertEquals("North", text(0, 4, 2));
      assertEquals(3, edits.size());
    });
  }

  @Test
  public void copiesAndPastesTextThroughTheClipboard() throws Exception
  {
    // Copies, cuts and pastes with Ctrl+C, Ctrl+X and Ctrl+V, Enter and Escape, checking formulas,
    // references, sheets and undo.
    onView(() -> {
      // A1 is active at the start, so its 10 is copied.
      press(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
      assertTrue(controller.getAction().isCutOrCopyMode());
      select(0, 3, 0, 3);
      press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
      assertEquals("10", text(0, 0, 3));
      // Enter pastes once more and ends the copy mode
      select(1, 3, 1, 3);
      // Enter on D2 pastes again and ends copy mode; the active cell stays on row 1.
      press(KeyEvent.VK_ENTER, 0);
      assertEquals("10", text(0, 1, 3));
      assertFalse(controller.getAction().isCutOrCopyMode());
      assertEquals(1, view.getSelection().getActiveRow());
      // Two pastes, two edits; undoing the second empties D2.
      assertEquals(2, edits.size());
      edits.get(1).undo();
      assertEquals("", text(0, 1, 3));

      // Esc ends the copy mode and takes this program's text off the clipboard
      select(0, 2, 0, 2);
      press(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
      // Escape takes this program's text off the clipboard as well, so the paste onto D3 puts
      // nothing there.
      press(KeyEvent.VK_ESCAPE, 0);
      assertFalse(controller.getAction().isCutOrCopyMode());
      select(2, 3, 2, 3);
      press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
      assertEquals("", text(0, 2, 3));

      // the paste of a cut takes the cut cell away and ends the cut mode
      select(0, 0, 0, 0);
      press(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
      select(3, 3, 3, 3);
      // Pasting the cut A1 onto D4 removes A1's cell altogether and ends cut mode; undo puts it
      // back.
      press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
      assertEquals("10", text(0, 3, 3));
      assertNull(book.getSheet(0).getCell(0, 0));
      assertFalse(controller.getAction().isCutOrCopyMode());
      edits.get(edits.size() - 1).undo();
      assertEquals("10", text(0, 0, 0));

      // this program's own cells paste with their formulas: relative references move with a copy
      select(0, 2, 0, 2);
      press(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
      select(1, 2, 1, 2);
      // A copy moves the relative reference: =A1*2 pasted to C2 reads =A2*2, and A2 is empty, so
      // it shows 0.
      press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
      assertEquals("0", text(0, 1, 2));
      // and stay on the cells they refer to with a cut
      select(0, 2, 0, 2);
      press(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
      select(2, 5, 2, 5);
      // A cut leaves the reference on A1, so F3 shows 20 and C1's cell is gone.
      press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
      assertNull(book.getSheet(0).getCell(0, 2));
      assertNotNull(book.getSheet(0).getCell(2, 5).m_formula);
      assertEquals("20", text(0, 2, 5));
      // onto another sheet too
      press(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
      view.setSheet(book.getSheet(1));
      select(7, 3, 7, 3);
      press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
      assertEquals("20", text(1, 7, 3));
      view.setSheet(book.getSheet(0));
      // a move takes the references to its cells along, onto an overlapping target too; undo takes them back
      BookTest.enter(book.getSheet(0), 0, 1, "=A1+1");
      select(0, 0, 1, 0);
      press(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
      select(1, 0, 1, 0);
      // Cutting A1:A2 and pasting at A2 overlaps the source; B1's =A1+1 becomes =A2+1, shown as
      // 11, and Sheet2's formula follows to A2.
      press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
      assertEquals("=A2+1 =Sheet1!A2*2 10 11", entry(0, 0, 1) + " " + entry(1, 7, 3) + " " + text(0, 1, 0) + " " + text(0, 0, 1));
      edits.get(edits.size() - 1).undo();
      assertEquals("=A1+1 =Sheet1!A1*2 10", entry(0, 0, 1) + " " + entry(1, 7, 3) + " " + text(0, 0, 0));
      edits.get(edits.size() - 1).redo();
      assertEquals("=A2+1", entry(0, 0, 1));
      select(1, 0, 1, 0);
      press(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
      view.setSheet(book.getSheet(1));
      select(0, 1, 0, 1);
      // Moving A2 to Sheet2's B1 rewrites both formulas that point at it to Sheet2!B1.
      press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
      assertEquals("=Sheet2!B1+1 =Sheet2!B1*2 11", entry(0, 0, 1) + " " + entry(1, 7, 3) + " " + text(0, 0, 1));
    });
  }

  /**
   * Paints the whole 800 by 500 view into a throwaway image; the drop-down, validation and filter
   * tests call it before their clicks.
   */
  void paint()
  {
    O.DeviceContext dc = new O.DeviceContext(new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB).createGraphics(), view.getPalette());
    view.paint(dc, 0, 0, 800, 500);
    dc.dispose();
  }

  // the drop-down's list shown on the view's host, null for none
  Component list()
  {
    // Returns the first child of the first JPanel on the host whose first child is visible.
    for (Component c : ((Container) host).getComponents())
      if (c instanceof JPanel && ((Container) c).getComponent(0).isVisible())
        return ((Container) c).getComponent(0);
    return null;
  }

  // a click on item (from 1) of a list of count items
  void pick(Component list, int item, int count)
  {
    // Aims at the middle of the item's row: for item 2 of 3 with a height of 61, (60 * 3) / 6 =
    // 30, the middle of rows 20 to 40; for item 3 of 4 with a height of 81, (80 * 5) / 8 = 50.
    int y = (list.getHeight() - 1) * (2 * item - 1) / (2 * count);
    for (MouseListener l : list.getMouseListeners())
    {
      l.mousePressed(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, y, 1, false, MouseEvent.BUTTON1));
      l.mouseReleased(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, 5, y, 1, false, MouseEvent.BUTTON1));
    }
  }

  /**
   * Enters the entries from row 0 down, one per row.
   */
  void column(Sheet sheet, int col, String... entries) throws Exception
  {
    for (int row = 0; row < entries.length; row++)
      BookTest.enter(sheet, row, col, entries[row]);
  }

  @Test
  public void dropDownControlListOpensOnAClickAndWritesThePickedItemToTheCellLink() throws Exception
  {
    // Puts a list control over B2:D3 filled from E2:E4 and linked to A3, then picks with the mouse
    // and with the keys.
    onView(() -> {
      Sheet sheet = book.getSheet(0);
      column(sheet, 4, "Fruit", "pear", "apple", "plum");
      ShapeAnchor anchor = new ShapeAnchor();
      anchor.setRow1(1);
      anchor.setCol1(1);
      anchor.setRow2(2);
      anchor.setCol2(3);
      DropDown dd = (DropDown) sheet.getDrawing().addFormControl((short) 20, anchor);
      dd.setRange("$E$2:$E$4");
      dd.setCellLink("$A$3");
      paint();
      assertNull(list());
      O.Rect c2 = cell(1, 2);
      // A point 4 pixels inside C2's right edge, on the control, opens its list.
      click(c2.right - 4, c2.top + 4, 0);
      Component list = list();
      assertNotNull(list);
      // Item 2 of the three is apple, so A3 gets 2 and the list closes.
      pick(list, 2, 3);
      assertEquals("2", text(0, 2, 0));
      assertNull(list());
      // the keys reach the control clicked last, not the active cell
      press(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
      assertNotNull(list());
      press(KeyEvent.VK_DOWN, 0);
      press(KeyEvent.VK_ENTER, 0);
      assertEquals("3", text(0, 2, 0));
      assertNull(list());
      press(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK);
      press(KeyEvent.VK_UP, 0);
      // Escape closes the list; the active cell is still on row 0, so the arrows never moved it.
      press(KeyEvent.VK_ESCAPE, 0);
      assertNull(list());
      assertEquals(0, view.getSheetViewInfo().getSelection().getRow1());
      // a click on a cell closes the list
      click(c2.right - 4, c2.top + 4, 0);
      assertNotNull(list());
      O.Rect a6 = cell(5, 0);
      click(a6.left + 3, a6.top + 3, 0);
      assertNull(list());
    });
  }

  @Test
  public void validationListOnTheActiveCellIsPickedWithTheKeysAndRefusesOtherEntries() throws Exception
  {
    // Puts a list validation on A5:A9, picks from its list with the keys, checks undo, and checks
    // refused entries with a listener and by typing.
    onView(() -> {
      Sheet sheet = book.getSheet(0);
      DataValidation rule = new DataValidation(sheet);
      rule.setType(DataValidation.eUser);
      rule.setFormula1("pear,apple,plum", 0, 0);
      Region areas = new Region();
      areas.add(4, 0, 8, 0);
      rule.setAreas(areas);
      sheet.addValidation(rule);
      O.Rect a5 = cell(4, 0);
      click(a5.left + 3, a5.top + 3, 0);
      paint();
      press(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
      assertNotNull(list());
      press(KeyEvent.VK_DOWN, 0);
      press(KeyEvent.VK_DOWN, 0);
      // Moves in the open list leave the cell empty; Enter writes pear.
      assertEquals("", text(0, 4, 0));
      press(KeyEvent.VK_ENTER, 0);
      assertEquals("pear", text(0, 4, 0));
      assertNull(list());
      // the pick is one undo step; a move in the open list only highlights and Esc leaves the cell
      assertEquals(1, edits.size());
      press(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
      press(KeyEvent.VK_UP, 0);
      assertEquals("pear", text(0, 4, 0));
      press(KeyEvent.VK_ESCAPE, 0);
      assertNull(list());
      assertEquals("pear", text(0, 4, 0));
      edits.get(0).undo();
      assertEquals("", text(0, 4, 0));

      short[] style = { -1 };
      // Returns the failure type it is given, so the rule's own type decides how the entry is
      // refused.
      ListenerAdapter listener = new ListenerAdapter()
      {
        public short validationFailed(Sheet s, int row, int col, short type, BI.TextBuffer msg, BI.TextBuffer caption)
        {
          style[0] = type;
          return type;
        }
      };
      // kiwi is not in the list: enter returns 0, the type is eStop and A6 stays empty.
      assertEquals(0, sheet.enter(listener, book.getGroup().getBasicLocaleInfo(), 5, 0, new BI.TextBuffer("kiwi")));
      assertEquals(DataValidation.eStop, style[0]);
      assertEquals("", text(0, 5, 0));
      // Plum is taken, though the list holds plum.
      sheet.enter(listener, book.getGroup().getBasicLocaleInfo(), 5, 0, new BI.TextBuffer("Plum"));
      assertEquals("Plum", text(0, 5, 0));
      // typed, a refused entry cancels the edit and the active cell stays
      O.Rect a7 = cell(6, 0);
      click(a7.left + 3, a7.top + 3, 0);
      for (char ch : "kiwi".toCharArray())
        type(ch);
      // The typed kiwi is refused on Enter, the edit ends and A7 stays active.
      press(KeyEvent.VK_ENTER, 0);
      assertFalse(controller.isEditing());
      assertEquals("", text(0, 6, 0));
      assertEquals(6, view.getActiveRow());

      // a list read from a file keeps its quotes; showing its box leaves the cells as they are
      rule.setFormula1("\"pear,apple,Plum\"", 0, 0);
      // Clicking A5 and then A7 shows the validation box; A7 stays empty and A6 keeps Plum.
      click(a5.left + 3, a5.top + 3, 0);
      click(a7.left + 3, a7.top + 3, 0);
      assertEquals("", text(0, 6, 0));
      O.Rect a6 = cell(5, 0);
      click(a6.left + 3, a6.top + 3, 0);
      assertEquals("Plum", text(0, 5, 0));
    });
  }

  @Test
  public void autoFilterHidesTheRowsOfOtherValuesThanThePickedOneAndShowsAllAgain() throws Exception
  {
    // Sets an autofilter on E1:E5, filters with a click and with the keys, checks where a shape on
    // a hidden row lies, then stops the filter.
    onView(() -> {
      Sheet sheet = book.getSheet(0);
      column(sheet, 4, "Fruit", "pear", "apple", "pear", "plum");
      T.DataFilterAPI filter = new Range(sheet, new CellRange(0, 4, 4, 4)).autoFilter();
      assertEquals(1, filter.getNumFilters());
      // The filter adds one shape, its drop-down button.
      assertEquals(1, sheet.getDrawing().getShapeCount());
      paint();
      O.Rect e1 = cell(0, 4);
      // Three pixels inside E1's lower right corner is the filter's button.
      click(e1.right - 3, e1.bottom - 3, 0);
      Component list = list();
      // (All), apple, pear, plum
      pick(list, 3, 4);
      assertFalse(sheet.isRCHidden(RowsOrColumns.ROWS, 1));
      assertTrue(sheet.isRCHidden(RowsOrColumns.ROWS, 2));
      assertTrue(sheet.isRCHidden(RowsOrColumns.ROWS, 4));
      assertTrue(filter.getFilter(0).isOn());
      // a shape on the hidden row 3 lies where row 4 starts
      ShapeAnchor hiddenRow = new ShapeAnchor();
      hiddenRow.setRow1(2);
      hiddenRow.setCol1(4);
      hiddenRow.setRow2(3);
      hiddenRow.setCol2(5);
      O.DrawingRect at = new O.DrawingRect();
      paint();
      // Row 3 is hidden, so the anchor spanning rows 2 to 3 gets a top and bottom both at the top
      // of row 4.
      view.getPainter(view.getActivePane()).getRect(hiddenRow, at);
      assertEquals(cell(3, 4).top, at.top);
      assertEquals(cell(3, 4).top, at.bottom);

      filter.getFilter(0).showAll();
      assertFalse(sheet.isRCHidden(RowsOrColumns.ROWS, 2));
      // Enter picks from the list as a click does: the item after pear
      paint();
      click(e1.right - 3, e1.bottom - 3, 0);
      // Down from pear, the item the list opens on after the last filter, reaches plum, so pear's
      // row 2 is hidden and plum's row 5 shows.
      press(KeyEvent.VK_DOWN, 0);
      press(KeyEvent.VK_ENTER, 0);
      assertNull(list());
      assertTrue(sheet.isRCHidden(RowsOrColumns.ROWS, 1));
      assertFalse(sheet.isRCHidden(RowsOrColumns.ROWS, 4));
      // Alt+Down on the header cell opens its list
      O.Rect a1 = cell(0, 0);
      click(a1.left + 3, a1.top + 3, 0);
      click(e1.left + 3, e1.top + 3, 0);
      press(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
      assertNotNull(list());
      press(KeyEvent.VK_ESCAPE, 0);
      assertNull(list());
      // Stopping the filter removes it and its shape.
      filter.stop();
      assertNull(sheet.getAutoFilter());
      assertEquals(0, sheet.getDrawing().getShapeCount());
    });
  }

  /**
   * Filled inside the lambda and read after onView and settle, since the assertion on the repaint
   * runs on the test thread.
   */
  O.DrawingRect chartAt = new O.DrawingRect();

  // the mouse over a chart on the sheet finds the element under it and the view shows its tip
  @Test
  public void theMouseOverAChartShowsTheTipOfTheElementUnderIt() throws Exception
  {
    // Puts a chart over B5:H21, checks the tips of its title and legend, drags it by one column
    // and checks that a change to its data repaints it.
    onView(() -> {
      Sheet sheet = book.getSheet(0);
      ChartObject.API chart = ChartObjectTest.chart(sheet);
      chart.setLinkRange("Sheet1!A1:C3", false);
      chart.setTitle("Sales");
      ShapeAnchor anchor = new ShapeAnchor();
      anchor.setRow1(4);
      anchor.setCol1(1);
      anchor.setRow2(20);
      anchor.setCol2(7);
      chart.getFcChartImpl().setClientAnchor(anchor);
      paint();
      O.DrawingRect at = new O.DrawingRect();
      view.getPainter(view.getActivePane()).getRect(anchor, at);
      // Twelve pixels below the chart's top centre lies its title.
      mouse(MouseEvent.MOUSE_MOVED, (at.left + at.right) / 2, at.top + 12, 0, 0);
      assertEquals("Chart Title", ((javax.swing.JComponent) host).getToolTipText());
      // Thirty pixels left of the right edge, halfway down, lies the legend.
      click(at.right - 30, (at.top + at.bottom) / 2, 0);
      assertEquals("Legend", ((javax.swing.JComponent) host).getToolTipText());
      // a drag still moves the chart
      com.mirafen.GRObject object = chart.getFcChartImpl().m_cd.getGRObject();
      double left = object.getPos().left;
      // A drag one column width to the right moves the chart's left position by 1, to within 0.01.
      drag(at.left + 20, at.top + 12, at.left + 20 + cell(0, 0).getWidth(), at.top + 12, 1);
      assertEquals(left + 1, object.getPos().left, 0.01);
      paint();
      invalidated.clear();
      BookTest.enter(sheet, 1, 1, "9");
      // The chart moved one column right, so the expected repaint area is shifted by that width.
      chartAt.set(at.left + cell(0, 0).getWidth(), at.top, at.right + cell(0, 0).getWidth(), at.bottom);
    });
    settle();
    // a change to its data repaints the chart
    assertTrue(invalidated.stream().anyMatch(r -> r.left <= chartAt.left + 1 && r.right >= chartAt.right - 1));
  }
}
