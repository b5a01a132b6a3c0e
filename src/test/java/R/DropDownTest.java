package R;

import static org.junit.Assert.*;

import org.junit.Test;

public class DropDownTest
{
  // A validation drop-down writes the chosen item's text into its cell; a typed letter keeps the
  // items that start with it (sorted, case ignored) and backspace brings the whole list back.
  @Test
  public void validationListFiltersByFirstLetterAndWritesTheChoiceToItsCell() throws Exception
  {
    Book book = new Book();
    book.setNumSheets(1);
    Sheet sheet = book.getSheet(0);
    DropDown dd = new DropDown(sheet, new ShapeAnchor());
    dd.setCellLink("$B$2");
    dd.setCell(1, 1);
    dd.setValidationItems("pear;Apple;avocado;", 0);
    assertEquals(3, dd.getNumItems());
    assertEquals("", sheet.getText(1, 1));

    dd.setFilterChar('a');
    assertEquals(2, dd.getNumItems());
    assertEquals("Apple", dd.getItem(0));
    dd.setValue(2);
    assertEquals("avocado", sheet.getText(1, 1));

    dd.setFilterChar(8);
    assertEquals(3, dd.getNumItems());
    assertEquals("pear", dd.getItem(0));
  }
}
