/*
 * Wraps one drawing shape and offers getters and setters for its font, alignment, line, fill,
 * arrow, image, text, position and form-control values. Almost every member first checks that the
 * shape is of a suitable kind and throws CellException code 37 if not. The kinds checked are a
 * text box (m_eShape 3), a picture (m_eType 3), a DropDown or CheckBox control, or a shape that
 * reports line, fill or arrow formatting. Shared drawing data is read and written while holding
 * the lock of the book owning the sheet. Font and alignment changes use one cached
 * ShapeTextFormat: getFormat or getCellFormat loads it from the shape, the caller edits it, and
 * setFormat writes it back.
 */
package com.mirafen;

import BI.TrackedObject;
import BI.NotTopLevelShapeException;
import BI.NotSupportedException;

import R.ShapeTextFormat;
import R.ChartObject;
import R.AccountingUnderline;
import R.AlignmentFormat;
import R.IA;
import R.ShapeCellPosition;
import R.Sheet;
import R.ShapeFont;
import R.CheckBox;
import R.LineFillAttributes;
import R.CopyInfo;
import R.DropDown;
import R.ShapeClientData;
import R.FieldButton;

import S.DrawingUtil;
import S.Shape;
import S.Picture;
import S.ShapeAPI;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
  * !doc class='Graphic Object' group='Graphical Object API Overview'
  *
  * Wraps a drawing shape so that it can be inspected and changed
  * in the same way as the CellFormat object.
  *
  */
public class GRObject extends TrackedObject
{
  /**
   * The wrapped shape, set only by the one-argument constructor. The no-argument constructor
   * leaves it and client null, so any method that dereferences them needs the other constructor.
   */
  private Shape  shape;

  /**
   * Sheet that owns the shape's drawing. It supplies the book used for locking and for the colour
   * palette, the drawing client that creates the text format, and the lookup of the next object by
   * ID.
   */
  private Sheet client;
  /**
   * Created on first use by getFormat or getCellFormat and reused afterwards. Every such call
   * reloads it from the shape, so edits not yet written back by setFormat are lost on the next
   * load.
   */
  private ShapeTextFormat  format;

  /** !eval GRObject */
  public GRObject()
  {
  }

  /**
   * Common constructor
   */
  public GRObject(Shape shape)
  {
    this.shape  = shape;
    // The sheet is found from the drawing's own client, so it is always the sheet that actually
    // holds this shape.
    this.client = Sheet.fromDrawingClient(shape.m_dg.getClient());
  }

  /**
   * Returns the live shape rather than its API wrapper. copy uses it to reach the source object's
   * drawing data.
   */
  public Shape getShapeImpl()
  {
    return shape;
  }

  /**
   * !doc Make an internal copy of one graphical object into this object. e.g
   *
   *   GRObject o ; // = ....
   *   GRObject c ; // = ....
   *   o.copy(c);
   */
  public void copy(GRObject src) throws CellException
  {
    // Kinds are compared through getType, so copying a line (eLine) onto a rectangle (eRectangle)
    // fails with code 37. Two shapes that getType both maps to -1 pass this check.
    if (getType() != src.getType())
      throw new CellException((short) 37);

    // Both books are locked before the copy context is built, and both are unlocked at the end.
    lock();
    // Locks are taken in the order this, then source, and the finally block releases them in
    // reverse.
    src.lock();
    try
    {
      Sheet      srcClient        = src.client;
      Shape srcShape     = src.getShapeImpl();
      // CopyInfo receives the destination sheet first and the source sheet second. initCopyInfo
      // then prepares it from the source and destination drawings before the shape copy reads it.
      CopyInfo srcContext = new CopyInfo(client, srcClient);

      // Initialise some fields for copying
      DrawingUtil.initCopyInfo(srcContext, srcShape.m_dg, shape.m_dg);
      // Copy the drawing object
      shape.copy(srcShape, srcContext);
    }
    finally
    {
      src.unlock();
      unlock();
    }
  }

  //
  // Group API
  //

  /** !eval setSelection(int) */
  public void setSelection
  (
    int selection
  ) throws CellException
  {
    // The selection is passed to the DropDown unchanged, with no range check here. getSelection
    // and getValue read back the same DropDown value.
    if (!(shape instanceof DropDown))
      throw new CellException((short) 37);

    ((DropDown)shape).setValue(selection);
  }

  /** !eval getSelection() */
  public int getSelection
  (
  ) throws CellException
  {
    if (!(shape instanceof DropDown))
      throw new CellException((short) 37);

    // Returns the same value that getValue returns for a DropDown.
    return ((DropDown)shape).getValue();
  }

  /** !eval setValidationItems(String, int) */
  public void setValidationItems
  (
    String list,
    int    separator
  ) throws CellException
  {
    // For a shape that is not DropDown, this silently does nothing, whereas the other list methods throw
    // code 37.
    if (!(shape instanceof DropDown))
      return;
    ((DropDown)shape).setValidationItems(list, separator);
  }

  /** !eval addItem(String) */
  public void addItem
  (
    String item
  ) throws CellException
  {
    if (!(shape instanceof DropDown))
      throw new CellException((short) 37);

    ((DropDown)shape).addItem(item);
  }

  /** !eval deleteItem(int) */
  public void deleteItem
  (
    int  index
  ) throws CellException
  {
    if (!(shape instanceof DropDown))
      throw new CellException((short) 37);

    ((DropDown)shape).deleteItem(index);
  }

  /** !eval getArrowLength() */
  /** !enum eArrowXXX */
  public short getArrowLength
  (
  ) throws CellException
  {
    if (!shape.usesArrowFormat())
      throw new CellException((short) 37);

    // Maps the stored length to the shared size constants: 0 gives eArrowSmall, 2 gives
    // eArrowLarge, and 1 or any other value gives eArrowMedium.
    int result;
    // 469: line end arrow length
    switch (shape.getInt((short) 469))
    {
      case 0: result = GRObject.eArrowSmall;  break;
      case 2: result = GRObject.eArrowLarge;  break;
      default: result = GRObject.eArrowMedium; break;
    }
    return (short)result;
  }

  /** !eval getArrowStyle() */
  /** !enum eArrowXXX */
  public short getArrowStyle
  (
  ) throws CellException
  {
    if (!shape.usesArrowFormat())
      throw new CellException((short) 37);

    int result;
    // 465: line end arrow head
    switch (shape.getInt((short) 465))
    {
      // Stored heads 1 through 4 all read as eArrowFilled and 5 reads as eArrowHollow. Any other
      // value, including 0, reads as eArrowNone. setArrowStyle writes 1 for filled, so a filled
      // arrow keeps the same reading after a set and get.
      case 1:
      case 2:
      case 3:
      case 4: result = GRObject.eArrowFilled; break;
      case 5: result = GRObject.eArrowHollow; break;
      default:result = GRObject.eArrowNone;   break;
    }
    return (short)result;
  }

  /** !eval getArrowWidth() */
  /** !enum eArrowXXX */
  public short getArrowWidth
  (
  ) throws CellException
  {
    if (!shape.usesArrowFormat())
      throw new CellException((short) 37);

    int result;
    // 468: line end arrow width
    switch (shape.getInt((short) 468))
    {
      // Uses the same mapping as getArrowLength, applied to the width property: 0 is small, 2 is
      // large, and anything else is medium.
      case 0: result = GRObject.eArrowSmall;  break;
      case 2: result = GRObject.eArrowLarge;  break;
      default:result = GRObject.eArrowMedium; break;
    }
    return (short)result;
  }

  /** !eval getCellCol() */
  public int getCellCol
  (
  ) throws CellException
  {
    if (!(shape instanceof DropDown))
      throw new CellException((short) 37);

    // Returns the raw linked column. When no cell is linked this can be -1, which getCellType
    // treats as no link.
    return ((DropDown)shape).linkedCol;
  }

  /** !eval getCellRow() */
  public int getCellRow
  (
  ) throws CellException
  {
    if (!(shape instanceof DropDown))
      throw new CellException((short) 37);

    return ((DropDown)shape).linkedRow;
  }

  /** !eval getCellType() */
  /** !enum eCellXXX */
  public short getCellType
  (
  ) throws CellException
  {
    if (!(shape instanceof DropDown))
      throw new CellException((short) 37);

    short type;

    DropDown cb = (DropDown)shape;
    // A link counts only when both row and column differ from -1. Any linked control reports
    // eCellText, so this method never returns eCellValue.
    if (cb.linkedRow == -1 || cb.linkedCol == -1)
      type = GRObject.eCellNone;
    else
      type = GRObject.eCellText;

    return type;
  }

  /** !eval getFontBold() */
  public int getFontBold
  (
  ) throws CellException
  {
    // 3: text box shape
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    ShapeFont font = getFormat().m_font;
    // Returns 1 or 0 when bold is defined in the loaded format, and -1 when the format does not
    // define it. The other whole-shape font getters follow the same pattern.
    int bold =
        font.isDefineProp(AccountingUnderline.eBold) ?
        (font.isBold() ? 1 : 0) :
        -1;
    unlock();
    return bold;
  }

  /** !eval getFontBold(int, int) */
  public int getFontBold
  (
    int startCharIndex,
    int endCharIndex
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      // getCellFormat checks both indices against the text length before loading, and throws code
      // 2 for a bad range. The format is then loaded for that character span only.
      ShapeFont font = getCellFormat(startCharIndex, endCharIndex).m_font;
      int bold =
          font.isDefineProp(AccountingUnderline.eBold) ?
          (font.isBold() ? 1 : 0) :
          -1;
      return bold;
    }
    finally
    {
      unlock();
    }
  }

  /** !eval getFontColor() */
  public int getFontColor
  (
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    ShapeFont font  = getFormat().m_font;
    // A defined colour is returned as ShapeFont stores it. -1 means the loaded format does not
    // define a colour.
    int color =
        font.isDefineProp(AccountingUnderline.eColor) ?
        font.getColor() :
        -1;
    unlock();
    return color;
  }

  /** !eval getFontColor(int, int) */
  public int getFontColor
  (
    int startCharIndex,
    int endCharIndex
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      ShapeFont font  = getCellFormat(startCharIndex, endCharIndex).m_font;
      int color =
          font.isDefineProp(AccountingUnderline.eColor) ?
          font.getColor() :
          -1;
      return color;
    }
    finally
    {
      unlock();
    }
  }

  /** !eval getFontItalic() */
  public int getFontItalic
  (
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    ShapeFont font   = getFormat().m_font;
    int italic =
        font.isDefineProp(AccountingUnderline.eItalic) ?
        (font.isItalic() ? 1 : 0) :
        -1;
    unlock();
    return italic;
  }

  /** !eval getFontItalic(int, int) */
  public int getFontItalic
  (
    int startCharIndex,
    int endCharIndex
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      ShapeFont font   = getCellFormat(startCharIndex, endCharIndex).m_font;
      int italic =
          font.isDefineProp(AccountingUnderline.eItalic) ?
          (font.isItalic() ? 1 : 0) :
          -1;
      return italic;
    }
    finally
    {
      unlock();
    }
  }

  /** !eval getFontName() */
  public String getFontName
  (
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    ShapeFont font  = getFormat().m_font;
    // Returns null, not an empty string, when the format does not define a font name.
    String name =
        font.isDefineProp(AccountingUnderline.eName) ?
        font.getName() :
        null;
    unlock();
    return name;
  }

  /** !eval getFontName(int, int) */
  public String getFontName
  (
    int startCharIndex,
    int endCharIndex
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      ShapeFont font  = getCellFormat(startCharIndex, endCharIndex).m_font;
      String name =
          font.isDefineProp(AccountingUnderline.eName) ?
          font.getName() :
          null;
      return name;
    }
    finally
    {
      unlock();
    }
  }

  /** !eval getFontSize() */
  public int getFontSize
  (
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    ShapeFont font = getFormat().m_font;
    // The size is in twips as held by ShapeFont. -1 means no size is defined.
    int size =
        font.isDefineProp(AccountingUnderline.eSize) ?
        font.getSizeTwips() :
        -1;
    unlock();
    return size;
  }

  /** !eval getFontSize(int, int) */
  public int getFontSize
  (
    int startCharIndex,
    int endCharIndex
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      ShapeFont font = getCellFormat(startCharIndex, endCharIndex).m_font;
      int size =
          font.isDefineProp(AccountingUnderline.eSize) ?
          font.getSizeTwips() :
          -1;
      return size;
    }
    finally
    {
      unlock();
    }
  }

  /** !eval getFontUnderline() */
  public int getFontUnderline
  (
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    ShapeFont font = getFormat().m_font;
    // Only single underline reads as 1. Any other defined underline style reads as 0, and an
    // undefined underline reads as -1.
    int underline =
        font.isDefineProp(AccountingUnderline.eUnderline) ?
        (font.getUnderline() == AccountingUnderline.eUnderlineSingle ? 1 : 0) :
        -1;
    unlock();
    return underline;
  }

  /** !eval getFontUnderline(int, int) */
  public int getFontUnderline
  (
    int startCharIndex,
    int endCharIndex
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      ShapeFont font = getCellFormat(startCharIndex, endCharIndex).m_font;
      int underline =
          font.isDefineProp(AccountingUnderline.eUnderline) ?
          (font.getUnderline() == AccountingUnderline.eUnderlineSingle ? 1 : 0) :
          -1;
      return underline;
    }
    finally
    {
      unlock();
    }
  }

  /** !eval getGRObject(ShapeAPI) */
  public static GRObject getGRObject
  (
    ShapeAPI drawingObjectImpl
  )
  {
    // Converts the public shape to its implementation and returns the GRObject held by that
    // shape's client data. It does not construct a new wrapper.
    Shape shapeImpl = Shape.fromShape(drawingObjectImpl);
    return shapeImpl.m_cd.getGRObject();
  }

  /** !eval getHorizontalAlignment() */
  public int getHorizontalAlignment
  (
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    int result;

    lock();
    // Only center, right and justify are singled out. Left, and any other alignment the format
    // reports, read as 1.
    O.TextAlignment.EHorizontal halign = getFormat().align().getHorizontalAlignment();

    // 1 = left, 2 = center, 3 = right, 4 = justify
    if (halign == AlignmentFormat.eHorizontalCenter)
      result = 2;
    else if (halign == AlignmentFormat.eHorizontalRight)
      result = 3;
    else if (halign == AlignmentFormat.eHorizontalJustify)
      result = 4;
    else
      result = 1;
    unlock();

    return result;
  }

  /**
   * !eval getID()
   */
  public int getID
  (
  )
  {
    lock();
    ShapeClientData clientObject = getClientObject();
    // The ID is held by the shape's client data, the same object setID writes to and getNextObject
    // looks up by.
    int  result       = clientObject.getID();
    unlock();
    return result;
  }

  /**
   * !eval setID(int)
   */
  public void setID
  (
    int id
  )
  {
    // Writes the client data field directly, without taking the book lock.
    getClientObject().m_nID = id;
  }

  /** !eval getImage() */
  public byte[] getImage
  (
  ) throws CellException
  {
    // 3: bitmap object
    if (shape.m_eType != 3)
      throw new CellException((short) 37);

    lock();
    // m_eType 3 is the case getType reports as ePicture, and the cast to Picture relies on that.
    // The result stays null when the picture has no image.
    Picture bitmapShapeImpl = (Picture)shape;
    byte          image[]            = null;
    if (bitmapShapeImpl.hasImage())
      image = bitmapShapeImpl.getImage();
    unlock();
    return image;
  }

  /** !eval getImageFileName() */
  public String getImageFileName
  (
  ) throws CellException
  {
    if (shape.m_eType != 3)
      throw new CellException((short) 37);

    lock();
    unlock();
    return null;
  }

  /** !eval getImageURL() */
  public String getImageURL
  (
  ) throws CellException
  {
    if (shape.m_eType != 3)
      throw new CellException((short) 37);

    lock();
    unlock();
    return null;
  }

  /** !eval getItem(int) */
  public String getItem
  (
    int  index
  ) throws CellException
  {
    if (!(shape instanceof DropDown))
      throw new CellException((short) 37);

    // The index goes to the DropDown without a bounds check here.
    return ((DropDown)shape).getItem(index);
  }

  /** !eval getItemCount() */
  public int getItemCount
  (
  ) throws CellException
  {
    if (!(shape instanceof DropDown))
      throw new CellException((short) 37);

    return ((DropDown)shape).getNumItems();
  }

  /** !eval getItems() */
  protected String getItems
  (
  ) throws CellException
  {
    throw new CellException((short) 37);
  }

  /** !eval getLineColor() */
  public int getLineColor
  (
  ) throws CellException
  {
    if (!shape.usesLineFormat())
      throw new CellException((short) 37);

    lock();
    // Get the color (448: line color)
    int color   = DrawingUtil.getRGB(client.m_book.getPalette(), shape.getInt((short) 448), 0);
    unlock();
    return color;
  }

  /** !eval getLineStyle() */
  /** !enum ePenStyleXXX */
  public short getLineStyle
  (
  ) throws CellException
  {
    if (!shape.usesLineFormat())
      throw new CellException((short) 37);

    lock();
    // Turns the shape's stored line properties into an ePenStyle constant through
    // LineFillAttributes.
    short style = LineFillAttributes.getGRObjectPenStyle(shape);
    unlock();

    return style;
  }

  /** !eval getLineWeight() */
  public int getLineWeight
  (
  ) throws CellException
  {
    if (!shape.usesLineFormat())
      throw new CellException((short) 37);

    lock();
    int weight = LineFillAttributes.getGRObjectPenWeight(shape);
    unlock();

    return weight;
  }
  /** !eval isAutoSize() */
  public boolean isAutoSize
  (
  ) throws CellException
  {
    if (shape.m_eType != 3)
      throw new CellException((short) 37);

    // Reports true for every picture, which matches setAutoSize accepting only true.
    return true;
  }

  /** !eval isLineAuto() */
  public boolean isLineAuto
  (
  ) throws CellException
  {
    if (!shape.usesLineFormat())
      throw new CellException((short) 37);

    // Reports false for every line-format shape, which matches setLineAuto rejecting true.
    return false;
  }

  /** !eval isSelectable() */
  public boolean isSelectable
  (
  )
  {
    lock();
    boolean isSelectable = shape.isAllowSelection();
    unlock();
    return isSelectable;
  }

  /** !eval getName() */
  public String getName
  (
  )
  {
    lock();
    // Whatever getName(null) returns is converted with toString before the lock is released.
    String name = shape.getName(null).toString();
    unlock();
    return name;
  }

  /**
   * !eval getNextObject()
   */
  public GRObject getNextObject
  (
  )
  {
    lock();
    // The sheet finds the object that follows this one's client-data ID. This object never walks
    // the drawing itself.
    GRObject obj =
      client.getNextGRObject(getClientObject().getID());
    unlock();
    return obj;
  }

  /** !eval getPattern() */
  /** !enum ePatternXXX */
  public short getPattern
  (
  ) throws CellException
  {
    if (!shape.usesFillFormat())
      throw new CellException((short) 37);

    lock();
    // Converts the stored fill properties into an ePattern constant through LineFillAttributes.
    short pattern = LineFillAttributes.getGRObjectPattern(shape);
    unlock();
    return pattern;
  }

  /** !eval getPatternBG() */
  public int getPatternBG
  (
  ) throws CellException
  {
    if (!shape.usesFillFormat())
      throw new CellException((short) 37);

    lock();
    // 387: fill back color
    int color   = DrawingUtil.getRGB(client.m_book.getPalette(), shape.getInt((short) 387), 0xffffff);
    unlock();
    return color;
  }

  /** !eval getPatternFG() */
  public int getPatternFG
  (
  ) throws CellException
  {
    if (!shape.usesFillFormat())
      throw new CellException((short) 37);

    lock();
    // 385: fill color
    int color   = DrawingUtil.getRGB(client.m_book.getPalette(), shape.getInt((short) 385), 0xffffff);
    unlock();
    return color;
  }

  /**
   * !eval getPos()
   */
  /** !enum GRObjectPos   */
  public GRObjectPos getPos
  (
  )
  {
    // This works only for top-level shapes, whose anchor is a ShapeCellPosition. A nested shape throws NotTopLevelShapeException before
    // the lock is taken.
    if (!shape.isTopLevel())
      throw new NotTopLevelShapeException();

    lock();
    ShapeAPI shapeAPI = shape.getAPI();
    // The anchor of a top-level shape is read as cell coordinates. GRObjectPos takes them in the
    // order left, top, right, bottom, the same order setPos accepts.
    ShapeCellPosition anchor = (ShapeCellPosition)shapeAPI.getShapeAnchor();
    GRObjectPos pos =
      new GRObjectPos(
        anchor.getLeft(), anchor.getTop(),
        anchor.getRight(), anchor.getBottom());
    unlock();
    return pos;
  }

  /** !eval getShape() */
  /** !xenum Shape */
  public ShapeAPI getShape
  (
  )
  {
    // Returns the API wrapper without taking the lock.
    return shape.getAPI();
  }

  /** !eval getText() */
  public String getText
  (
  ) throws CellException
  {
    lock();
    try
    {
      // The lock is taken before the type check and released in finally.
      if (shape.m_eShape != 3)
        throw new CellException((short) 37);

      String text = null;

      // Returns null when the text box has no client textbox.
      if (shape.hasClientTextbox())
        text = shape.m_ct.getText();

      return text;
    }
    finally
    {
      unlock();
    }
  }

  /** !eval getType() */
  public short getType
  (
  )
  {
    short type;

    // Codes come from the stored type and then, for type 1, from the shape kind. Examples: type 1
    // with shape 3 gives eText (5), and type 2 with a DropDown whose m_eControl is 11 gives
    // eListBox (11). This method never returns eArc, eButton, ePolygon or eRadioButton, and it
    // returns -1 for anything it does not recognise.
    switch (shape.m_eType)
    {
      case 1 :
      {
        switch (shape.m_eShape)
        {
          case 2  : type = GRObject.eLine;      break;
          case 3  : type = GRObject.eText;      break;
          case 0  : type = GRObject.eRectangle; break;
          case 1  : type = GRObject.eOval;      break;
          default : type = -1;                  break;
        }
        break;
      }
      case 2 :
      {
        // Type 2 covers charts and form controls, so they are told apart by class, and ChartObject is
        // checked first.
        if (shape instanceof ChartObject)
          type = GRObject.eChart;
        else if (shape instanceof DropDown)
          type = ((DropDown)shape).m_eControl == 11 ? GRObject.eListBox : GRObject.eDropDown;
        else if (shape instanceof CheckBox)
          type = GRObject.eCheckBox;
        else
          type = -1;
        break;
      }
      case 3 :
      {
        type = GRObject.ePicture;
        break;
      }
      case 4 :
      {
        type = GRObject.eGroup;
        break;
      }
      default :
      {
        type = -1;
        break;
      }
    }

    return type;
  }

  /** !eval getValue() */
  public int getValue
  (
  ) throws CellException
  {
    // A CheckBox reports 1 when checked and 0 when not. A DropDown reports its selection, and
    // every other shape throws code 37.
    if (shape instanceof CheckBox)
      return ((CheckBox)shape).isChecked() ? 1 : 0;
    if (!(shape instanceof DropDown))
      throw new CellException((short) 37);

    return ((DropDown)shape).getValue();
  }

  /** !eval getVerticalAlignment() */
  public int getVerticalAlignment
  (
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    int result;

    lock();
    // Only center, bottom and justify are singled out. Top, and any other reported value, read as
    // 1.
    O.TextAlignment.EVertical valign = getFormat().align().getVerticalAlignment();

    // 1 = top, 2 = middle, 3 = bottom, 4 = justify
    if (valign == AlignmentFormat.eVerticalCenter)
      result = 2;
    else if (valign == AlignmentFormat.eVerticalBottom)
      result = 3;
    else if (valign == AlignmentFormat.eVerticalJustify)
      result = 4;
    else
      result = 1;

    unlock();
    return result;
  }

  /** !eval isValidObjectType(short) */
  public static boolean isValidObjectType
  (
    short externalType
  )
  {
    // Accepts every type constant from eLine (0) through eRadioButton (13), plus 20. It rejects
    // -1, the value getType uses for unknown shapes.
    boolean result = false;

    switch (externalType)
    {
      case GRObject.eLine:
      case GRObject.eChart:
      case GRObject.eDropDown:
      case GRObject.eGroup:
      case GRObject.eListBox:
      case GRObject.eOval:
      case GRObject.ePicture:
      case GRObject.eRectangle:
      case GRObject.eText:
      case GRObject.eButton:
      case GRObject.eArc:
      case GRObject.ePolygon:
      case GRObject.eCheckBox :
      case GRObject.eRadioButton :
      {
        result = true;
        break;
      }
      case 20 :
      {
        result = true;
        break;
      }
      
      default:
      {
        break;
      }
    }

    return result;
  }

  /** !eval isVisible() */
  public boolean isVisible
  (
  )
  {
    // Reads the flag directly, without the book lock.
    return shape.m_visible;
  }

  /** !eval setArrowLength(short) */
  /** !enum eArrowXXX */
  public void setArrowLength
  (
    short value
  ) throws CellException
  {
    if (!shape.usesArrowFormat())
      throw new CellException((short) 37);

    lock();
    // The arrow constants share values across groups, so eArrowNone (0) here acts as eArrowSmall
    // and eArrowFilled (2) acts as eArrowLarge. Anything else is stored as 1, the value
    // getArrowLength reads as medium.
    switch (value)
    {
      case eArrowSmall  :
      {
        shape.putInt((short) 469, 0);
        break;
      }
      case eArrowLarge  :
      {
        shape.putInt((short) 469, 2);
        break;
      }
      default :
      {
        shape.putInt((short) 469, 1);
      }
    }
    unlock();
  }

  /** !eval setArrowStyle(short) */
  /** !enum eArrowXXX */
  public void setArrowStyle
  (
    short value
  ) throws CellException
  {
    if (!shape.usesArrowFormat())
      throw new CellException((short) 37);

    lock();
    // eArrowHollow stores 5 and eArrowFilled stores 1, the values getArrowStyle maps back. Since
    // eArrowMedium also equals 1, passing it gives a hollow head. Any other value stores 0, which
    // reads as none.
    switch (value)
    {
      case eArrowHollow :
      {
        shape.putInt((short) 465, 5);
        break;
      }
      case eArrowFilled :
      {
        shape.putInt((short) 465, 1);
        break;
      }
      default :
      {
        shape.putInt((short) 465, 0);
        break;
      }
    }
    unlock();
  }

  /** !eval setArrowWidth(short) */
  /** !enum eArrowXXX */
  public void setArrowWidth
  (
    short value
  ) throws CellException
  {
    if (!shape.usesArrowFormat())
      throw new CellException((short) 37);

    lock();
    // Uses the same value mapping as setArrowLength, applied to width property 468.
    switch (value)
    {
      case eArrowSmall  :
      {
        shape.putInt((short) 468, 0);
        break;
      }
      case eArrowLarge  :
      {
        shape.putInt((short) 468, 2);
        break;
      }
      default :
      {
        shape.putInt((short) 468, 1);
      }
    }
    unlock();
  }

  /** !eval setAutoSize(boolean) */
  public void setAutoSize
  (
    boolean autosize
  ) throws CellException
  {
    if (shape.m_eType != 3)
      throw new CellException((short) 37);

    // Only autosize on is supported. Passing false throws NotSupportedException.
    if (!autosize)
    {
      throw new NotSupportedException();
    }
  }

  /**
   * !eval setCell(short, int, int)
   * Set the cell link to the specified row and column
   */
  public void setCell
  (
    short type,
    int  row,   // Row of the linked cell
    int  col    // Column of the linked cell
  ) throws CellException
  {
    lock();
    try
    {
      // The CheckBox test comes before DropDown. A shape that matches CheckBox takes the CheckBox path with the type
      // argument and never reaches the DropDown branch.
      if (shape instanceof CheckBox)
      {
        CheckBox cb = (CheckBox)shape;
        // Both control kinds get the same link text, formatted from row and col by IA.formatRCNr
        // into a small buffer. The link is stored before the numeric coordinates.
        BI.TextBuffer link = new BI.TextBuffer(8);
        IA.formatRCNr(row, col, true, true, link);
        cb.setCellLink(link.toString());
        // Only the CheckBox receives the link type. The DropDown branch below ignores the type
        // argument.
        cb.setCell(type, row, col);
        return;
      }
      if (shape instanceof DropDown)
      {
        DropDown cb = (DropDown)shape;
        BI.TextBuffer link = new BI.TextBuffer(8);
        IA.formatRCNr(row, col, true, true, link);
        cb.setCellLink(link.toString());
        cb.setCell(row, col);
        return;
      }
    }
    finally
    {
      // The lock is always released here, including on the early returns, before the code-37 throw
      // that follows.
      unlock();
    }
    // This line is reached only when the shape is neither CheckBox nor DropDown.
    throw new CellException((short) 37);
  }

  /**
   * !eval setFontBold(boolean)
   */
  public void setFontBold
  (
    boolean bold
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    // Loads the whole-shape format, changes one font property and writes it back with setFormat,
    // all under one lock. The other whole-shape font setters work the same way.
    ShapeFont font =
      getFormat().m_font; 
    font.setBold(bold);
    setFormat();
    unlock();
  }

  /** !eval setFontBold(boolean, int, int) */
  public void setFontBold
  (
    boolean bold,
    int   startCharIndex,
    int   endCharIndex
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      ShapeFont font =
        getCellFormat(startCharIndex, endCharIndex).m_font; 
      font.setBold(bold);
      setFormat();
    }
    finally
    {
      unlock();
    }
  }

  /** !eval setFontColor(int) */
  public void setFontColor
  (
    int color
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    ShapeFont font =
      getFormat().m_font; 
    // The colour is stored in ShapeFont as given, with no flipRGB step, unlike the line and fill
    // colour setters.
    font.setColor(color);
    setFormat();
    unlock();
  }

  /** !eval setFontColor(int, int, int) */
  public void setFontColor
  (
    int color,
    int startCharIndex,
    int endCharIndex
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      ShapeFont font =
        getCellFormat(startCharIndex, endCharIndex).m_font; 
      font.setColor(color);
      setFormat();
    }
    finally
    {
      unlock();
    }
  }

  /** !eval setFontItalic(boolean) */
  public void setFontItalic
  (
    boolean italic
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    ShapeFont font =
      getFormat().m_font; 
    font.setItalic(italic);
    setFormat();
    unlock();
  }

  /** !eval setFontItalic(boolean, int, int) */
  public void setFontItalic
  (
    boolean italic,
    int   startCharIndex,
    int   endCharIndex
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      ShapeFont font =
        getCellFormat(startCharIndex, endCharIndex).m_font; 
      font.setItalic(italic);
      setFormat();
    }
    finally
    {
      unlock();
    }
  }

  /** !eval setFontName(String) */
  public void setFontName
  (
    String name
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    ShapeFont font =
      getFormat().m_font; 
    font.setName(name);
    setFormat();
    unlock();
  }

  /** !eval setFontName(String, int, int) */
  public void setFontName
  (
    String name,
    int  startCharIndex,
    int  endCharIndex
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      ShapeFont font =
        getCellFormat(startCharIndex, endCharIndex).m_font; 
      font.setName(name);
      setFormat();
    }
    finally
    {
      unlock();
    }
  }

  /** !eval setFontSize(int) */
  public void setFontSize
  (
    int size
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    ShapeFont font =
      getFormat().m_font; 
    // The size is taken in twips, the same unit getFontSize returns.
    font.setSizeTwips(size);
    setFormat();
    unlock();
  }

  /** !eval setFontSize(int, int, int) */
  public void setFontSize
  (
    int size,
    int startCharIndex,
    int endCharIndex
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      ShapeFont font =
        getCellFormat(startCharIndex, endCharIndex).m_font; 
      font.setSizeTwips(size);
      setFormat();
    }
    finally
    {
      unlock();
    }
  }

  /** !eval setFontUnderline(boolean) */
  public void setFontUnderline
  (
    boolean underline
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    ShapeFont font =
      getFormat().m_font; 
    // true becomes single underline and false becomes none, so any other underline style is not
    // reachable through this method.
    font.setUnderline(underline ? AccountingUnderline.eUnderlineSingle : AccountingUnderline.eUnderlineNone);
    setFormat();
    unlock();
  }

  /** !eval setFontUnderline(boolean, int, int) */
  public void setFontUnderline
  (
    boolean underline,
    int   startCharIndex,
    int   endCharIndex
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      ShapeFont font =
        getCellFormat(startCharIndex, endCharIndex).m_font; 
      font.setUnderline(underline ? AccountingUnderline.eUnderlineSingle : AccountingUnderline.eUnderlineNone);
      setFormat();
    }
    finally
    {
      unlock();
    }
  }

  /** !eval setHorizontalAlignment(int) */
  public void setHorizontalAlignment
  (
    int align
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    // Placing the default case first does not change the dispatch: 1 and any value other than 2, 3
    // or 4 set left. The format is written back once, after the switch.
    switch (align)
    {
      default:
      {
        getFormat().align().setHorizontalAlignment(AlignmentFormat.eHorizontalLeft);
        break;
      }
      case 2:
      {
        getFormat().align().setHorizontalAlignment(AlignmentFormat.eHorizontalCenter);
        break;
      }
      case 3:
      {
        getFormat().align().setHorizontalAlignment(AlignmentFormat.eHorizontalRight);
        break;
      }
      case 4:
      {
        getFormat().align().setHorizontalAlignment(AlignmentFormat.eHorizontalJustify);
        break;
      }
    }
    setFormat();
    unlock();
  }

  /** !eval setImage(byte[]) */
  public void setImage
  (
    byte[] image
  ) throws CellException
  {
    if (shape.m_eType != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      Picture bitmapShapeImpl =
          (Picture)shape;
      // The given bytes are handed to initFromOldObj.
      bitmapShapeImpl.initFromOldObj(image);
    }
    finally
    {
      unlock();
    }
  }

  /** !eval setImageURL(String) */
  public void setImageURL
  (
    String url
  ) throws CellException
  {
    if (shape.m_eType != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      // A malformed URL raises MalformedURLException, which is an IOException. A bad URL and a
      // failed read therefore both end up in the catch block, which clears the image with null
      // bytes.
      java.net.URL urlImpl = new URL(url);
      InputStream   is      = urlImpl.openStream();
      ((Picture)shape).initFromOldObj(is);
    }
    catch (IOException e)
    {
      ((Picture)shape).initFromOldObj( (byte[])null);
    }
    finally
    {
      unlock();
    }
  }

  /** !eval setImageFileName(String) */
  public void setImageFileName
  (
    String fileName
  ) throws CellException
  {
    if (shape.m_eType != 3)
      throw new CellException((short) 37);

    lock();
    try
    {
      // A missing file clears the image with null bytes instead of passing the exception to the
      // caller.
      FileInputStream is = new FileInputStream(fileName);
      ( (Picture) shape).initFromOldObj(is);
    }
    catch (FileNotFoundException e)
    {
      ( (Picture) shape).initFromOldObj( (byte[]) null);
    }
    finally
    {
      unlock();
    }
  }

  /** !eval setLineColor(int) */
  public void setLineColor
  (
    int color
  ) throws CellException
  {
    if (!shape.usesLineFormat())
      throw new CellException((short) 37);

    lock();
    // flipRGB converts the caller's colour before it is stored in property 448, which getLineColor
    // reads back through the palette.
    shape.putInt((short) 448, DrawingUtil.flipRGB(color) );
    unlock();
  }

  /** !eval setLineStyle(short) */
  /** !enum ePenStyleXXX */
  public void setLineStyle
  (
    short style
  ) throws CellException
  {
    if (!shape.usesLineFormat())
      throw new CellException((short) 37);

    lock();
    LineFillAttributes.setDrawingPenStyle(shape, style);
    unlock();
  }

  /** !eval setLineWeight(int) */
  public void setLineWeight
  (
    int weight
  ) throws CellException
  {
    if (!shape.usesLineFormat())
      throw new CellException((short) 37);

    lock();
    LineFillAttributes.setDrawingPenWeight(shape, weight);
    unlock();
  }

  /**
   * !eval setLineAuto(boolean)
   */
  public void setLineAuto
  (
    boolean auto
  ) throws CellException
  {
    if (!shape.usesLineFormat())
      throw new CellException((short) 37);

    // Passing false only passes the type check and changes nothing.
    if (auto)
    {
      throw new NotSupportedException();
    }
  }

  /**
   * !eval setName(String)
   */
  public void setName
  (
    String name
  )
  {
    lock();
    shape.setName(name);
    unlock();
  }

  /** !eval setPattern(short) */
  /** !enum ePatternXXX */
  public void setPattern
  (
    short pattern
  ) throws CellException
  {
    if (!shape.usesFillFormat())
      throw new CellException((short) 37);

    lock();
    // Stores the ePattern value in the shape's fill properties through LineFillAttributes.
    LineFillAttributes.setDrawingPattern(shape, pattern);
    unlock();
  }

  /** !eval setPatternBG(int) */
  public void setPatternBG
  (
    int color
  ) throws CellException
  {
    if (!shape.usesFillFormat())
      throw new CellException((short) 37);

    lock();
    // Stores the fill back colour in 387, the property getPatternBG reads, after flipRGB.
    shape.putInt((short) 387, DrawingUtil.flipRGB(color) );
    unlock();
  }

  /** !eval setPatternFG(int) */
  public void setPatternFG
  (
    int color
  ) throws CellException
  {
    if (!shape.usesFillFormat())
      throw new CellException((short) 37);

    lock();
    // Stores the fill colour in 385, the property getPatternFG reads, after flipRGB.
    shape.putInt((short) 385, DrawingUtil.flipRGB(color) );
    unlock();
  }

  /** !eval setPatternURL(String) */
  public void setPatternURL
  (
    String url
  ) throws CellException
  {
    // Shapes without fill formatting get code 37 instead of NotSupportedException.
    if (!shape.usesFillFormat())
      throw new CellException((short) 37);

    // For fill-format shapes this always throws NotSupportedException.
    throw new NotSupportedException();
  }

  /**
   * !eval setPos(double, double, double, double)
   */
  public void setPos
  (
    double left,
    double top,
    double right,
    double bottom
  ) throws CellException
  {
    // For shapes that are not top level, this throws NotSupportedException before any range check.
    if (!shape.isTopLevel())
    {
      throw new NotSupportedException();
    }

    lock();
    try
    {
      // Left and right must lie in [0, 262157) and top and bottom in [0, 16777229); a value equal
      // to the upper bound is rejected.
      if (
        left < 0 || left >= 262157.0 ||
        right < 0 || right >= 262157.0 ||
        top < 0 || top >= 1.6777229E07 ||
        bottom < 0 || bottom >= 1.6777229E07)
      {
        // Example: a left of 262156.5 passes, while 262157.0 or -0.5 throws code 37 before the
        // anchor is touched.
        throw new CellException((short) 37);
      }

      ShapeAPI shapeAPI =
        shape.getAPI();
      ShapeCellPosition anchor =
        (ShapeCellPosition)shapeAPI.getShapeAnchor();
      // The anchor is changed in place and then handed back through setShapeAnchor, so the new
      // position goes through the API whether or not getShapeAnchor returned a copy.
      anchor.setPosition(left, top, right, bottom);
      shape.getAPI().setShapeAnchor(anchor);
    }
    finally
    {
      unlock();
    }
  }

  /** !eval setText(String) */
  public void setText
  (
    String text
  ) throws CellException
  {
    lock();
    try
    {
      // The order of checks matters here. For FieldButton the text becomes the field name, and for CheckBox it
      // becomes the label. Only other shapes must be text boxes (m_eShape 3).
      if (shape instanceof FieldButton)
      {
        ((FieldButton)shape).setFieldName(text);
        return;
      }
      if (shape instanceof CheckBox)
      {
        ((CheckBox)shape).setCheckBoxLabel(text);
        return;
      }

      if (shape.m_eShape != 3)
        throw new CellException((short) 37);

      // For a text box the text goes to the shape's client text object.
      shape.m_ct.setText(text);
    }
    finally
    {
      unlock();
    }
  }

  /** !eval setValue(int) */
  public void setValue
  (
    int value
  ) throws CellException
  {
    lock();
    try
    {
      // For a shape that is not CheckBox, this returns quietly with no error, unlike most setters in
      // this class.
      if (! (shape instanceof CheckBox))
        return;
      ((CheckBox)shape).setCheckedValue(value > 0); 
    }
    finally
    {
      unlock();
    }
  }

  /** !eval setVerticalAlignment(int) */
  public void setVerticalAlignment
  (
    int align
  ) throws CellException
  {
    if (shape.m_eShape != 3)
      throw new CellException((short) 37);

    lock();
    // As with the horizontal setter, 1 and any unlisted value set top. The format is written back
    // once, after the switch.
    switch (align)
    {
      default:
      {
        getFormat().align().setVerticalAlignment(AlignmentFormat.eVerticalTop);
        break;
      }
      case 2:
      {
        getFormat().align().setVerticalAlignment(AlignmentFormat.eVerticalCenter);
        break;
      }
      case 3:
      {
        getFormat().align().setVerticalAlignment(AlignmentFormat.eVerticalBottom);
        break;
      }
      case 4:
      {
        getFormat().align().setVerticalAlignment(AlignmentFormat.eVerticalJustify);
        break;
      }
    }
    setFormat();
    unlock();
  }

  /**
   * !eval setVisible(boolean)
   */
  public void setVisible
  (
    boolean visible
  )
  {
    // Writes the flag without taking the book lock.
    shape.m_visible = visible;

    // Invalidate the layout so the visibility change is picked up
    shape.invalidateObjLayout();
  }

  public ShapeTextFormat getFormat
  (
  ) throws CellException
  {
    // The format is created once, by the sheet's drawing client, for the shape's drawing group.
    // put then reloads the whole shape's text format on every call.
    if (format == null)
      format = (ShapeTextFormat) client.getDrawingClient().createShapeFormat(shape.m_dg.m_dgg);    
    format.put(shape);
    return format;
  }

  private ShapeTextFormat getCellFormat
  (
    int startCharIndex,
    int endCharIndex
  ) throws CellException
  {
    checkRange(startCharIndex, endCharIndex);
    // The range check runs before the format is created or loaded, so invalid indices leave the
    // cached format unchanged.
    if (format == null)
      format = (ShapeTextFormat) client.getDrawingClient().createShapeFormat(shape.m_dg.m_dgg);    
    format.put(shape, startCharIndex, endCharIndex);
    return format;
  }

  public void setFormat
  (
  )
  {
    // Writes the cached format back into the shape. getFormat or getCellFormat must have run
    // first, or format is still null.
    format.get(shape);
  }

  private void checkTextIndex
  (
    int charIndex
  ) throws CellException
  {
    // Valid indices run from 0 to length - 1 of the text's character buffer. With 5 characters, 4
    // passes and 5 throws code 2. A shape without client text rejects every index.
    if (shape.m_ct == null ||
        charIndex < 0 ||
        charIndex >= shape.m_ct.getMFText().getCharBuffer().m_nLength)
      throw new CellException((short) 2);
  }

  private void checkRange
  (
    int startCharIndex,
    int endCharIndex
  ) throws CellException
  {
    checkTextIndex(startCharIndex);
    checkTextIndex(endCharIndex);

    // Both ends are inclusive and may be equal. Start 1 with end 1 passes, while start 3 with end
    // 1 throws code 2.
    if (startCharIndex > endCharIndex)
      throw new CellException((short) 2);
  }

  //
  // locking of common data structures
  //
  private void lock
  (
  )
  {
    // The lock belongs to the book, so every GRObject on any sheet of that book shares it.
    client.m_book.getLock();
  }

  private void unlock
  (
  )
  {
    client.m_book.releaseLock();
  }

  private ShapeClientData getClientObject
  (
  )
  {
    // Client data holds the ID, the GRObject lookup used by getGRObject, and the ID used for
    // next-object lookup.
    return shape.m_cd;
  }

  /**
   * !enum eCellXXX
   */
  public static final short  eCellNone             = 0;  // No cell link

  /**
   * !enum eCellXXX
   */
  public static final short  eCellValue            = 1;

  /**
   * !enum eCellXXX
   */
  public static final short  eCellText             = 2;

  /**
   * Type codes 0 through 13 are those returned by getType and accepted by isValidObjectType.
   */
  public static final short  eLine                 = 0;
  public static final short  eRectangle            = 1;
  public static final short  eOval                 = 2;
  public static final short  eArc                  = 3;
  public static final short  eChart                = 4;
  public static final short  eText                 = 5;
  public static final short  eButton               = 6;
  public static final short  ePicture              = 7;
  public static final short  ePolygon              = 8;
  public static final short  eDropDown             = 9;
  public static final short  eCheckBox             = 10;
  public static final short  eListBox              = 11;
  public static final short  eGroup                = 12;
  public static final short  eRadioButton          = 13;

  /**
   * !enum eArrowXXX
   */
  public static final short  eArrowNone            = 0;  // No defined style

  /**
   * !enum eArrowXXX
   */
  public static final short  eArrowHollow          = 1;

  /**
   * !enum eArrowXXX
   */
  public static final short  eArrowFilled          = 2;

  /**
   * !enum eArrowXXX
   */
  public static final short  eArrowSmall           = 0;

  /**
   * !enum eArrowXXX
   */
  public static final short  eArrowMedium          = 1;

  /**
   * !enum eArrowXXX
   */
  public static final short  eArrowLarge           = 2;
}
