package R;

import static org.junit.Assert.*;

import com.mirafen.GRObject;
import com.mirafen.GRObjectPos;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Drawings on a sheet as the graphic object API, the shape format and the VML and DrawingML
 * writers and readers see them.
 */
public class DrawingTest
{
  /**
   * JUnit makes a new instance for each test, so each test gets a fresh book and drawing.
   */
  Book book = new Book();
  Sheet sheet;
  SheetDrawing drawing;

  public DrawingTest()
  {
    book.setNumSheets(1);
    sheet = book.getSheet(0);
    drawing = sheet.getDrawing();
  }

  static ShapeAnchor anchor(int col1, int c1, int row1, int r1, int col2, int c2, int row2, int r2)
  {
    ShapeAnchor anchor = new ShapeAnchor();
    anchor.setCol1(col1);
    // Offsets are stored as short, so they are cast.
    anchor.m_nColOffset1 = (short) c1;
    anchor.setRow1(row1);
    anchor.m_nRowOffset1 = (short) r1;
    anchor.setCol2(col2);
    anchor.m_nColOffset2 = (short) c2;
    anchor.setRow2(row2);
    anchor.m_nRowOffset2 = (short) r2;
    return anchor;
  }

  Element parse(String xml) throws Exception
  {
    return EI.RawXmlReader.parseXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
  }

  interface Call
  {
    void run() throws Exception;
  }

  /** Once the call has run or failed, another thread can take the book's lock. */
  void unlocksAfter(Call call) throws Exception
  {
    try
    {
      call.run();
    }
    catch (com.mirafen.CellException e)
    {
    }
    // If the call left the lock held, the other thread cannot end within the limit.
    assertTrue("the book stays locked", ChartObjectTest.finish(() -> { book.getLock(); book.releaseLock(); return null; }));
  }

  @Test
  public void graphicObjectsAreFoundAndChangedThroughTheApi() throws Exception
  {
    GRObject box = drawing.addAutoShape((short) 3, new ShapeAnchor()).m_cd.getGRObject();
    box.setPos(1, 2, 3.5, 4.25);
    box.setText("Hello");
    box.setFontBold(true);
    GRObjectPos pos = box.getPos();
    assertEquals(3.5, pos.right, 0.01);
    assertEquals(4.25, pos.bottom, 0.01);
    assertEquals("Hello", box.getText());
    // A bold font reads back as 1.
    assertEquals(1, box.getFontBold());
    assertEquals(GRObject.eText, box.getType());
    box.setVisible(false);
    assertFalse(box.isVisible());

    FormControlDrawingAPI controls = (FormControlDrawingAPI) drawing.getAPI();
    GRObject check = GRObject.getGRObject(controls.addFormControl(new FormControlType((short) 10), controls.createShapeAnchor(1, 5, 3, 6)));
    assertEquals(GRObject.eCheckBox, check.getType());
    // Links the check box to row 0, column 4 (E1): setting the value to 1 shows TRUE there.
    check.setCell(GRObject.eCellValue, 0, 4);
    check.setValue(1);
    assertEquals(1, check.getValue());
    assertEquals("TRUE", BookTest.text(sheet, 0, 4));

    GRObject list = GRObject.getGRObject(controls.addFormControl(new FormControlType((short) 11), controls.createShapeAnchor(4, 5, 6, 9)));
    assertEquals(GRObject.eListBox, list.getType());
    list.addItem("North");
    list.addItem("South");
    // Selection counts from 1: selection 2 is "South", item index 1.
    list.setSelection(2);
    assertEquals(2, list.getItemCount());
    assertEquals("South", list.getItem(1));
    assertEquals(2, list.getSelection());
  }

  // copy, and calls that fail on a shape that is not a text box, a negative position, a character
  // range outside the text or a protected sheet
  @Test
  public void graphicObjectCallsReleaseTheBooksLock() throws Exception
  {
    GRObject box = drawing.addAutoShape((short) 3, new ShapeAnchor()).m_cd.getGRObject();
    box.setText("Hello");
    GRObject copy = drawing.addAutoShape((short) 3, new ShapeAnchor()).m_cd.getGRObject();
    unlocksAfter(() -> copy.copy(box));
    assertEquals("Hello", copy.getText());
    // Shape type 0 is the rectangle, which has no text, so getText fails.
    GRObject rect = drawing.addAutoShape((short) 0, new ShapeAnchor()).m_cd.getGRObject();
    unlocksAfter(() -> rect.getText());
    unlocksAfter(() -> box.setPos(-1, 0, 2, 2));
    unlocksAfter(() -> box.getFontBold(0, 5));
    unlocksAfter(() -> box.setFontBold(true, 3, 1));
    sheet.m_bProtected = true;
    FormControlDrawingAPI controls = (FormControlDrawingAPI) drawing.getAPI();
    unlocksAfter(() -> controls.addFormControl(new FormControlType((short) 10), controls.createShapeAnchor(1, 5, 3, 6)));
  }

  @Test
  public void theShapeFormatKeepsProtectionAndPlacementUnlessTheSheetIsProtected() throws Exception
  {
    S.Shape rect = drawing.addAutoShape((short) 0, anchor(1, 0, 1, 0, 3, 0, 4, 0));
    GRObject o = rect.m_cd.getGRObject();
    ShapeTextFormat format = o.getFormat();
    assertTrue(format.protection.isLocked());
    format.protection.setLocked(false);
    format.setPlacementStyle(ShapeCellPosition.EPlacement.eFreeFloating);
    o.setFormat();
    assertFalse(rect.m_cd.m_bLocked);
    assertEquals(ShapeCellPosition.EPlacement.eFreeFloating, o.getFormat().getPlacementStyle());
    try
    {
      o.getFormat().protection.setLockText(true);
      fail("a rectangle has no text to lock");
    }
    catch (BI.UnexpectedException e)
    {
    }

    // On a protected sheet, setFormat leaves the shape's lock as it was.
    sheet.m_bProtected = true;
    o.getFormat().protection.setLocked(true);
    o.setFormat();
    assertFalse(rect.m_cd.m_bLocked);

    // anchor offsets as EMUs and back: 512/1024 of a column, 128/256 of a row
    ShapeAnchor anchor = anchor(1, 512, 2, 128, 3, 256, 5, 64);
    O.Rect emus = new O.Rect();
    drawing.convertShapeOffsetsToEmus(anchor, emus);
    ShapeAnchor back = anchor(1, 0, 2, 0, 3, 0, 5, 0);
    drawing.convertShapeOffsetsFromEmus(back, emus);
    // Converting to EMUs and back may round by one unit.
    assertEquals(512, back.m_nColOffset1, 1);
    assertEquals(128, back.m_nRowOffset1, 1);
    assertEquals(256, back.m_nColOffset2, 1);
    assertEquals(64, back.m_nRowOffset2, 1);

    S.Picture picture = new PictureList(sheet).SetPicture("Logo", new byte[] { 1, 2 }, 2, false);
    // SetPicture adds the picture as the drawing's last shape.
    assertSame(picture, drawing.getShapeImpl(drawing.getShapeCount() - 1));
  }

  @Test
  public void commentsAndDropDownsReadBackFromVmlAndTextBoxesFromDrawingMl() throws Exception
  {
    // the parser is not namespace-aware: the prefixes need no declaration
    String vml = "<xml>";
    S.AutoShape note = (S.AutoShape) drawing.addAutoShape((short) 4, anchor(2, 512, 1, 128, 4, 0, 5, 0));
    note.setRow((short) 1);
    note.setCol((short) 1);
    note.m_ct.setText("a <note> & more");
    StringWriter sw = new StringWriter();
    new CommentVmlSerializer().Serialize(sw, note, new DrawingXmlContext(book));
    Element xml = parse(vml + sw + "</xml>");

    Book other = new Book();
    other.setNumSheets(1);
    Sheet copy = other.getSheet(0);
    VmlReader reader = new VmlReader();
    DrawingXmlContext ctx = new DrawingXmlContext(other);
    reader.ParseShapeType(EI.RawXmlReader.getChildNodeByTagName(xml, "v:shapetype"), copy, ctx);
    // Reading the shape type records its id, 202, under the shape type name.
    assertEquals("202", ctx.shapeTypes.get("_x0000_t202"));
    reader.ParseShape(EI.RawXmlReader.getChildNodeByTagName(xml, "v:shape"), copy);
    S.AutoShape read = (S.AutoShape) copy.getDrawing().getShapeImpl(0);
    assertEquals("a <note> & more", read.m_ct.getText());
    // the offsets are whole pixels in VML: within one pixel of a 64-pixel column, 17-pixel row
    ShapeAnchor a = (ShapeAnchor) read.getClientAnchor();
    assertEquals("2 1 4 5", a.getCol1() + " " + a.getRow1() + " " + a.getCol2() + " " + a.getRow2());
    // Whole pixels: one pixel of a 64-pixel column is 1024 / 64 = 16 offset units. For a 17-pixel
    // row it is 256 / 17 = 15.
    assertEquals(512, a.m_nColOffset1, 1024 / 64);
    assertEquals(128, a.m_nRowOffset1, 256 / 17);
    assertEquals(0, a.m_nColOffset2);
    assertEquals(1, read.getRow());
    assertEquals(1, read.getCol());

    for (int i = 0; i < 3; i++)
      BookTest.enter(sheet, i, 0, new String[] { "red", "green", "blue" }[i]);
    // Form control 20 is a drop-down. It lists A1:A3 and writes its value to B1.
    DropDown dropDown = (DropDown) drawing.addFormControl((short) 20, anchor(3, 0, 2, 0, 5, 0, 3, 0));
    dropDown.setRange("$A$1:$A$3");
    dropDown.setCellLink("$B$1");
    dropDown.setValue(2);
    sw = new StringWriter();
    DropDownVmlSerializer writer = new DropDownVmlSerializer();
    writer.SerializeShapeType(sw);
    writer.Serialize(sw, dropDown, new DrawingXmlContext(book));
    xml = parse(vml + sw + "</xml>");
    assertEquals("#_x0000_t201", EI.RawXmlReader.getAttribute(EI.RawXmlReader.getChildNodeByTagName(xml, "v:shape"), "type"));
    DropDown readDropDown = reader.ParseDropDown(EI.RawXmlReader.getChildNodeByTagName(xml, "v:shape"), sheet);
    assertEquals("$A$1:$A$3", readDropDown.getRange());
    assertEquals("$B$1", readDropDown.getCellLink());
    assertEquals(3, readDropDown.getNumItems());
    // Items count from 1: item 3 is "blue".
    assertEquals("blue", ((DropDown.Model) readDropDown.getModel()).getItemText(3, false).toString());
    assertEquals(2, readDropDown.getValue());
    ShapeAnchor d = (ShapeAnchor) readDropDown.getClientAnchor();
    assertEquals("3 2 5 3", d.getCol1() + " " + d.getRow1() + " " + d.getCol2() + " " + d.getRow2());
    // the reader's VML part reads it as a drop-down, not as a comment box
    java.io.File file = java.io.File.createTempFile("vml", ".zip");
    file.deleteOnExit();
    try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file)))
    {
      // The VML goes under xl/worksheets in a zip that ParseVmlShapes reads by its name, d.vml.
      zip.putNextEntry(new java.util.zip.ZipEntry("xl/worksheets/d.vml"));
      zip.write((vml + sw + "</xml>").getBytes(StandardCharsets.UTF_8));
    }
    new DrawingXmlContext(other).ParseVmlShapes(new EI.ZipPackage(file.getPath()), new ReadContext(other), "d.vml");
    // The note read earlier is shape 0, so the drop-down is shape 1.
    assertEquals("$B$1", ((DropDown) copy.getDrawing().getShapeImpl(1)).getCellLink());

    S.Shape box = drawing.addAutoShape((short) 3, anchor(1, 512, 2, 0, 3, 0, 6, 0));
    box.m_ct.setText("Text & box");
    box.setName("Box 1");
    sw = new StringWriter();
    new TwoCellAnchorSerializer().Serialize(sw, box, new DrawingXmlContext(book));
    // The wrapper declares the xdr and a prefixes the anchor XML uses.
    xml = parse("<r xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\""
        + " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">" + sw + "</r>");
    Element twoCell = EI.RawXmlReader.getChildNodeByTagName(xml, "xdr:twoCellAnchor");
    Element from = EI.RawXmlReader.getChildNodeByTagName(twoCell, "xdr:from");
    assertEquals("1", EI.RawXmlReader.getValue(EI.RawXmlReader.getChildNodeByTagName(from, "xdr:col")));
    O.Rect emus = new O.Rect();
    drawing.convertShapeOffsetsToEmus((ShapeAnchor) box.getClientAnchor(), emus);
    // colOff is written in EMUs, the same value convertShapeOffsetsToEmus gives.
    assertEquals(String.valueOf(emus.left), EI.RawXmlReader.getValue(EI.RawXmlReader.getChildNodeByTagName(from, "xdr:colOff")));
    assertEquals("Box 1", EI.RawXmlReader.getAttribute(EI.RawXmlReader.getChildNodeByTagName(twoCell, "xdr:cNvPr"), "name"));
    S.Shape readBox = copy.getDrawing().addAutoShape((short) 3, new ShapeAnchor());
    new TextBoxReader(new DrawingXmlContext(other)).ParseTextBox(readBox, EI.RawXmlReader.getChildNodeByTagName(twoCell, "xdr:sp"));
    assertEquals("Text & box", readBox.m_ct.getText());
  }
}
