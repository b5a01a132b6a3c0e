package R;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ViewTest
{
  TI book = new TI();
  II.B_2 adapter = new II.B_2();
  PG view;
  FD controller;
  CI.B_2 host;
  List<M.RI> edits = new ArrayList<M.RI>();

  void open() throws Exception
  {
    book.setNumSheets(2);
    BookTest.enter(book.getSheet(0), 0, 0, "10");
    BookTest.enter(book.getSheet(0), 0, 2, "=A1*2");
    BookTest.enter(book.getSheet(1), 0, 0, "other");
    view = new PG(book, adapter);
    controller = new FD(view);
    view.setController(controller);
    adapter.init(view, controller);
    controller.setUndoAdapter(new M.PI()
    {
      public boolean wantsUndoableEdit() { return true; }
      public void fireUndoableEdit(M.RI edit) { edits.add(edit); }
      public void clearUndoableEdits() { edits.clear(); }
    });
    adapter.getContainer().setSize(800, 500);
    view.onResize();
    host = new CI.B_2(adapter.getContainer());
  }

  BufferedImage paint()
  {
    BufferedImage image = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
    O.L_2 dc = new O.L_2(image.createGraphics(), view.getPalette());
    view.paint(dc, 0, 0, 800, 500);
    dc.dispose();
    return image;
  }

  String text(int sheet, int row, int col)
  {
    return BookTest.text(book.getSheet(sheet), row, col);
  }

  void type(String s)
  {
    for (char c : s.toCharArray())
      controller.keyTyped(controller.currentEditTarget() != null ? controller.currentEditTarget() : host, c);
  }

  void key(int code)
  {
    CI.B_2 source = controller.currentEditTarget() != null ? controller.currentEditTarget() : host;
    controller.keyPressed(source, code);
  }

  @Test
  public void typesAnEntryAndUndoesIt() throws Exception
  {
    open();
    paint();
    type("4");
    System.out.println("editing=" + controller.isEditing() + " target=" + controller.currentEditTarget());
    key(KeyEvent.VK_ENTER);
    System.out.println("A1=" + text(0, 0, 0) + " C1=" + text(0, 0, 2) + " edits=" + edits.size());
    System.out.println("active=" + view.getSelection().getActiveRow() + "," + view.getSelection().getActiveCol());
  }
}
