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
  TI book = new TI();
  List<O.PZ> invalidated = new ArrayList<O.PZ>();
  II.B_2 adapter = new II.B_2()
  {
    // shown, as in a window
    public boolean isShowing()
    {
      return true;
    }

    public void invalidate(int x, int y, int width, int height)
    {
      invalidated.add(new O.PZ(x, y, x + width, y + height));
      super.invalidate(x, y, width, height);
    }
  };
  Component host = adapter.getNativeComponent();
  PG view;
  FD controller;
  List<M.RI> edits = new ArrayList<M.RI>();

  interface Steps
  {
    void run() throws Exception;
  }

  // opens the view on the event thread, runs the steps there and lets pending updates run
  void onView(Steps steps) throws Exception
  {
    book.setNumSheets(2);
    BookTest.enter(book.getSheet(0), 0, 0, "10");
    BookTest.enter(book.getSheet(0), 0, 2, "=A1*2");
    BookTest.enter(book.getSheet(1), 0, 0, "other");
    Exception[] failed = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      view = new PG(book, adapter);
      controller = new FD(view);
      view.setController(controller);
      adapter.init(view, controller);
      controller.setUndoAdapter(new M.PI()
      {
        public boolean wantsUndoableEdit()
        {
          return true;
        }

        public void fireUndoableEdit(M.RI edit)
        {
          edits.add(edit);
        }

        public void clearUndoableEdits()
        {
          edits.clear();
        }
      });
      host.setSize(800, 500);
      view.onResize();
      for (FocusListener l : host.getFocusListeners())
        l.focusGained(new FocusEvent(host, FocusEvent.FOCUS_GAINED));
    });
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        steps.run();
      }
      catch (Exception e)
      {
        failed[0] = e;
      }
    });
    if (failed[0] != null)
      throw failed[0];
  }

  // the component that takes the keys: the text area being edited, else the view's host
  Component focus()
  {
    CI.A_2 target = controller.currentEditTarget();
    return controller.isEditing() && target != null ? target.getNativeComponent() : host;
  }

  void press(int key, int modifiers)
  {
    Component c = focus();
    for (KeyListener l : c.getKeyListeners())
      l.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
  }

  void type(char ch)
  {
    Component c = focus();
    for (KeyListener l : c.getKeyListeners())
      l.keyTyped(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
    // the in-cell editor takes the focus, as it does in a window
    Component editor = controller.editor != null && controller.editor.D() != null
        ? controller.editor.D().getNativeComponent() : null;
    if (editor != null && editor != c)
      for (FocusListener l : editor.getFocusListeners())
        l.focusGained(new FocusEvent(editor, FocusEvent.FOCUS_GAINED));
  }

  void click(int x, int y, int modifiers)
  {
    for (MouseMotionListener l : host.getMouseMotionListeners())
      l.mouseMoved(new MouseEvent(host, MouseEvent.MOUSE_MOVED, 0, modifiers, x, y, 0, false));
    for (MouseListener l : host.getMouseListeners())
    {
      l.mousePressed(new MouseEvent(host, MouseEvent.MOUSE_PRESSED, 0, modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
      l.mouseReleased(new MouseEvent(host, MouseEvent.MOUSE_RELEASED, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1));
    }
  }

  String text(int sheet, int row, int col)
  {
    return BookTest.text(book.getSheet(sheet), row, col);
  }

  O.PZ cell(int row, int col)
  {
    O.PZ rect = new O.PZ();
    assertTrue(view.getPainter(view.getActivePane()).C(row, col, row, col, rect, true, true));
    return rect;
  }

  // J19
  @Test
  public void paintsTheCellsAndRepaintsWhatTheBookChanges() throws Exception
  {
    onView(() -> {
      BufferedImage image = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
      O.L_2 dc = new O.L_2(image.createGraphics(), view.getPalette());
      view.paint(dc, 0, 0, 800, 500);
      dc.dispose();
      O.PZ c1 = cell(0, 2);
      int dark = 0;
      for (int x = c1.left; x < c1.right; x++)
        for (int y = c1.top; y < c1.bottom; y++)
          if ((image.getRGB(x, y) & 0xFF) < 0x60)
            dark++;
      assertTrue("the text 20 of C1", dark > 10);

      invalidated.clear();
      BookTest.enter(book.getSheet(0), 0, 1, "5");
    });
    // the view repaints the changed cell once its pending update has run
    SwingUtilities.invokeAndWait(() -> {
    });
    O.PZ b1 = cell(0, 1);
    boolean repainted = false;
    for (O.PZ r : invalidated)
      repainted |= r.left <= b1.left && r.top <= b1.top && r.right >= b1.right && r.bottom >= b1.bottom;
    assertTrue(repainted);
  }

  // J25
  @Test
  public void movesAndExtendsTheSelectionWithKeysAndMouse() throws Exception
  {
    onView(() -> {
      press(KeyEvent.VK_DOWN, 0);
      press(KeyEvent.VK_RIGHT, 0);
      WG selection = view.getSelection();
      assertEquals(1, selection.getActiveRow());
      assertEquals(1, selection.getActiveCol());
      press(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
      press(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
      assertEquals("B2:C3", new KK(selection.getRow1(), selection.getCol1(), selection.getRow2(), selection.getCol2()).toString());

      O.PZ d6 = cell(5, 3);
      click(d6.left + 3, d6.top + 3, 0);
      assertEquals(5, view.getSelection().getActiveRow());
      assertEquals(3, view.getSelection().getActiveCol());
      O.PZ e8 = cell(7, 4);
      click(e8.left + 3, e8.top + 3, InputEvent.SHIFT_DOWN_MASK);
      selection = view.getSelection();
      assertEquals("D6:E8", new KK(selection.getRow1(), selection.getCol1(), selection.getRow2(), selection.getCol2()).toString());
    });
  }

  // J26 and J34
  @Test
  public void editsACellInPlaceAndUndoesTheEdit() throws Exception
  {
    onView(() -> {
      type('4');
      assertTrue(controller.isEditing());
      press(KeyEvent.VK_ENTER, 0);
      assertEquals("4", text(0, 0, 0));
      assertEquals("8", text(0, 0, 2));
      assertEquals(1, view.getSelection().getActiveRow());

      press(KeyEvent.VK_UP, 0);
      press(KeyEvent.VK_F2, 0);
      assertTrue(controller.isEditing());
      controller.currentEditTarget().replaceSelection("7");
      press(KeyEvent.VK_ESCAPE, 0);
      assertFalse(controller.isEditing());
      assertEquals("4", text(0, 0, 0));

      type('6');
      press(KeyEvent.VK_TAB, 0);
      assertEquals("6", text(0, 0, 0));
      assertEquals(1, view.getSelection().getActiveCol());

      assertEquals(2, edits.size());
      edits.get(1).undo();
      assertEquals("4", text(0, 0, 0));
      edits.get(0).undo();
      assertEquals("10", text(0, 0, 0));
      assertEquals("20", text(0, 0, 2));
      edits.get(0).redo();
      assertEquals("4", text(0, 0, 0));
      assertEquals("8", text(0, 0, 2));
    });
  }

  void paint()
  {
    O.L_2 dc = new O.L_2(new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB).createGraphics(), view.getPalette());
    view.paint(dc, 0, 0, 800, 500);
    dc.dispose();
  }

  // the drop-down's list shown on the view's host, null for none
  Component list()
  {
    for (Component c : ((Container) host).getComponents())
      if (c instanceof JPanel && ((Container) c).getComponent(0).isVisible())
        return ((Container) c).getComponent(0);
    return null;
  }

  // a click on item (from 1) of a list of count items
  void pick(Component list, int item, int count)
  {
    int y = (list.getHeight() - 1) * (2 * item - 1) / (2 * count);
    for (MouseListener l : list.getMouseListeners())
    {
      l.mousePressed(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, y, 1, false, MouseEvent.BUTTON1));
      l.mouseReleased(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, 5, y, 1, false, MouseEvent.BUTTON1));
    }
  }

  void column(IK sheet, int col, String... entries) throws Exception
  {
    for (int row = 0; row < entries.length; row++)
      BookTest.enter(sheet, row, col, entries[row]);
  }

  // J38
  @Test
  public void dropDownControlListOpensOnAClickAndWritesThePickedItemToTheCellLink() throws Exception
  {
    onView(() -> {
      IK sheet = book.getSheet(0);
      column(sheet, 4, "Fruit", "pear", "apple", "plum");
      RC anchor = new RC();
      anchor.setRow1(1);
      anchor.setCol1(1);
      anchor.setRow2(2);
      anchor.setCol2(3);
      UJ dd = (UJ) sheet.getDrawing().addFormControl((short) 20, anchor);
      dd.setRange("$E$2:$E$4");
      dd.setCellLink("$A$3");
      paint();
      assertNull(list());
      O.PZ c2 = cell(1, 2);
      click(c2.right - 4, c2.top + 4, 0);
      Component list = list();
      assertNotNull(list);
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
      press(KeyEvent.VK_ESCAPE, 0);
      assertNull(list());
      assertEquals(0, view.getSheetViewInfo().getSelection().getRow1());
      // a click on a cell closes the list
      click(c2.right - 4, c2.top + 4, 0);
      assertNotNull(list());
      O.PZ a6 = cell(5, 0);
      click(a6.left + 3, a6.top + 3, 0);
      assertNull(list());
    });
  }

  // J39
  @Test
  public void validationListOnTheActiveCellIsPickedWithTheKeysAndRefusesOtherEntries() throws Exception
  {
    onView(() -> {
      IK sheet = book.getSheet(0);
      MD rule = new MD(sheet);
      rule.setType(MD.eUser);
      rule.setFormula1("pear,apple,plum", 0, 0);
      SG areas = new SG();
      areas.add(4, 0, 8, 0);
      rule.I(areas);
      sheet.addValidation(rule);
      O.PZ a5 = cell(4, 0);
      click(a5.left + 3, a5.top + 3, 0);
      paint();
      press(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
      assertNotNull(list());
      press(KeyEvent.VK_DOWN, 0);
      press(KeyEvent.VK_DOWN, 0);
      press(KeyEvent.VK_ENTER, 0);
      assertEquals("pear", text(0, 4, 0));
      assertNull(list());

      short[] style = { -1 };
      GA listener = new GA()
      {
        public short validationFailed(IK s, int row, int col, short type, BI.T_2 msg, BI.T_2 caption)
        {
          style[0] = type;
          return type;
        }
      };
      assertEquals(0, sheet.enter(listener, book.getGroup().getBasicLocaleInfo(), 5, 0, new BI.T_2("kiwi")));
      assertEquals(MD.eStop, style[0]);
      assertEquals("", text(0, 5, 0));
      sheet.enter(listener, book.getGroup().getBasicLocaleInfo(), 5, 0, new BI.T_2("Plum"));
      assertEquals("Plum", text(0, 5, 0));
    });
  }

  // J40
  @Test
  public void autoFilterHidesTheRowsOfOtherValuesThanThePickedOneAndShowsAllAgain() throws Exception
  {
    onView(() -> {
      IK sheet = book.getSheet(0);
      column(sheet, 4, "Fruit", "pear", "apple", "pear", "plum");
      T.I_2 filter = new YE(sheet, new KK(0, 4, 4, 4)).autoFilter();
      assertEquals(1, filter.getNumFilters());
      assertEquals(1, sheet.getDrawing().getShapeCount());
      paint();
      O.PZ e1 = cell(0, 4);
      click(e1.right - 3, e1.bottom - 3, 0);
      Component list = list();
      // (All), apple, pear, plum
      pick(list, 3, 4);
      assertFalse(sheet.isRCHidden(JC.ROWS, 1));
      assertTrue(sheet.isRCHidden(JC.ROWS, 2));
      assertTrue(sheet.isRCHidden(JC.ROWS, 4));
      assertTrue(filter.getFilter(0).isOn());
      // a shape on the hidden row 3 lies where row 4 starts
      RC hiddenRow = new RC();
      hiddenRow.setRow1(2);
      hiddenRow.setCol1(4);
      hiddenRow.setRow2(3);
      hiddenRow.setCol2(5);
      O.LI at = new O.LI();
      paint();
      view.getPainter(view.getActivePane()).getRect(hiddenRow, at);
      assertEquals(cell(3, 4).top, at.top);
      assertEquals(cell(3, 4).top, at.bottom);

      filter.getFilter(0).showAll();
      assertFalse(sheet.isRCHidden(JC.ROWS, 2));
      // Enter picks from the list as a click does: the item after pear
      paint();
      click(e1.right - 3, e1.bottom - 3, 0);
      press(KeyEvent.VK_DOWN, 0);
      press(KeyEvent.VK_ENTER, 0);
      assertNull(list());
      assertTrue(sheet.isRCHidden(JC.ROWS, 1));
      assertFalse(sheet.isRCHidden(JC.ROWS, 4));
      filter.stop();
      assertNull(sheet.getAutoFilter());
      assertEquals(0, sheet.getDrawing().getShapeCount());
    });
  }
}
