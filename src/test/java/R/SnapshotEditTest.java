package R;

import static org.junit.Assert.*;

import org.junit.Test;

public class SnapshotEditTest
{
  @Test
  public void undoPutsBackTheCellsAndRedoTheEdit() throws Exception
  {
    Book book = new Book();
    Sheet sheet = book.getSheet(0);
    BookTest.enter(sheet, 0, 0, "1");
    BookTest.enter(sheet, 1, 0, "=A1*2");
    book.recalc();

    SnapshotEdit edit = SnapshotEdit.getGlobalEdit(book);
    BookTest.enter(sheet, 0, 0, "5");
    BookTest.enter(sheet, 2, 0, "new");
    book.recalc();

    edit.undo();
    assertEquals("1", BookTest.text(book.getSheet(0), 0, 0));
    assertEquals("2", BookTest.text(book.getSheet(0), 1, 0));
    assertNull(book.getSheet(0).getCell(2, 0));

    edit.redo();
    assertEquals("5", BookTest.text(book.getSheet(0), 0, 0));
    assertEquals("10", BookTest.text(book.getSheet(0), 1, 0));
    assertEquals("new", BookTest.text(book.getSheet(0), 2, 0));
    edit.die();
  }
}
