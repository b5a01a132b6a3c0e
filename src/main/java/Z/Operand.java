/*
 * Operand values of the evaluator's stack, chained through m_next; each holds either a plain value
 * from the base class or, through the extra type codes 16 to 21 in the same type byte, a reference
 * or an array. The set methods change the kind by rewriting m_nType and the corners. The check
 * methods convert in place: a reference becomes the value it stands for by reading cells through
 * the evaluator, then a number, whole number, word or text, storing error code 3 when that fails.
 * checkRWArray and countValues read sheet rows directly for cells and areas.
 */
package Z;

import BI.CellValue;
import BI.ArrayValue;
import BI.TextBuffer;

import R.Cell;
import R.SheetRow;
import R.Sheet;
import R.CellRange;
import R.Region;

/// operand of the evaluation stack: a value (the AS part), a reference to a cell, an area, an area
/// over several sheets or a region, or an array. Storing a value or an error ends a reference.
public class Operand extends R.EvaluatedValue {
    // kinds beyond the value kinds of AS, kept in the same type byte
    static final byte eCell = 16;
    /**
     * isRef depends on eCell through eRegion being consecutive numbers, so any new reference kind
     * has to be numbered inside that span.
     */
    static final byte eArea = 17;
    static final byte eArea3d = 18;
    static final byte eRegion = 19;
    static final byte eArray = 20;      // constant array of a token, read only
    static final byte eRWArray = 21;    // array of its own

    // the next entry of the stack
    Operand m_next;
    /**
     * First sheet of a reference; for eRegion the sheet is read from m_region instead, which
     * getSheet handles.
     */
    public Sheet m_sheet;
    // last sheet of an area over several sheets
    Sheet m_sheet2;
    /**
     * Corners of the reference; setArea stores them so that row1 <= row2 and col1 <= col2, and a
     * single cell has both corners equal.
     */
    int m_nRow1, m_nCol1, m_nRow2, m_nCol2;
    /**
     * Created on the first setRegion and reused by later ones, so the object survives changes of
     * kind.
     */
    public Region m_region;
    ArrayValue m_array;
    /**
     * Kept when the kind changes, so makeRWArray can resize and reuse it instead of allocating.
     */
    public ArrayValue m_rwArray;

    //////////////////////////////////////////////////////////////////
    public Operand getNext () {
        return m_next;
    }

    public boolean isRef () {
        return m_nType >= eCell && m_nType <= eRegion;
    }

    public boolean isCell () {
        return m_nType == eCell;
    }

    public boolean isArea () {
        return m_nType == eArea;
    }

    public boolean isArea3d () {
        return m_nType == eArea3d;
    }

    public boolean isRegion () {
        return m_nType == eRegion;
    }

    public boolean isEitherArray () {
        return m_nType == eArray || m_nType == eRWArray;
    }

    /**
     * Meaningful only when isEitherArray is true; for other kinds it returns whatever m_rwArray
     * holds.
     */
    public ArrayValue getEitherArray () {
        return m_nType == eArray ? m_array : m_rwArray;
    }

    public Sheet getSheet () {
        return m_nType == eRegion ? m_region.m_sheet : m_sheet;
    }

    public int getRow1 () {
        return m_nRow1;
    }

    public int getCol1 () {
        return m_nCol1;
    }

    public int getRow2 () {
        return m_nRow2;
    }

    public int getCol2 () {
        return m_nCol2;
    }

    /**
     * For references the count comes from the corners, e.g. rows 2 to 5 give 5 - 2 + 1 = 4.
     */
    public int getRowCount () {
        return isEitherArray() ? getEitherArray().getRowCount() : m_nRow2 - m_nRow1 + 1;
    }

    public int getColCount () {
        return isEitherArray() ? getEitherArray().getColCount() : m_nCol2 - m_nCol1 + 1;
    }

    public void getArea (CellRange area) {
        area.set(m_nRow1, m_nCol1, m_nRow2, m_nCol2);
    }

    public TextBuffer getText () {
        return m_text;
    }

    //////////////////////////////////////////////////////////////////
    public void setCell (Sheet sheet, int row, int col) {
        // Both corners are set to the one cell; setArea builds on this and then widens the second
        // corner.
        m_nType = eCell;
        m_sheet = sheet;
        m_nRow1 = m_nRow2 = row;
        m_nCol1 = m_nCol2 = col;
    }

    // an area; a single cell is kept as a cell
    void setArea (Sheet sheet, int row1, int col1, int row2, int col2) {
        // Reversed corners are put in order, e.g. (5,3)-(2,1) becomes rows 2 to 5 and columns 1 to
        // 3, so loops can run from corner 1 to corner 2.
        setCell(sheet, Math.min(row1, row2), Math.min(col1, col2));
        m_nRow2 = Math.max(row1, row2);
        m_nCol2 = Math.max(col1, col2);
        // The kind stays eCell for a one-cell area such as (4,4)-(4,4).
        if (m_nRow1 != m_nRow2 || m_nCol1 != m_nCol2)
            m_nType = eArea;
    }

    void setArea3d (Sheet sheet1, Sheet sheet2, int row1, int col1, int row2, int col2) {
        // The type is set last, overriding the eCell or eArea that setArea chose, so even one cell
        // over several sheets stays eArea3d.
        setArea(sheet1, row1, col1, row2, col2);
        m_sheet2 = sheet2;
        m_nType = eArea3d;
    }

    // the areas of region; one area becomes a cell or an area
    void setRegion (Region region) {
        // A region of one area is stored as a cell or area, so checkValue, checkRange and
        // checkRWArray treat it as a plain reference.
        if (region.getAreaCount() == 1) {
            CellRange a = region.getArea(0);
            setArea(region.m_sheet, a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
            return;
        }
        if (m_region == null)
            m_region = new Region();
        m_region.copy(region);
        m_nType = eRegion;
    }

    void setArray (ArrayValue array) {
        m_array = array;
        m_nType = eArray;
    }

    // the array of its own, sized rows by cols
    ArrayValue makeRWArray (int rows, int cols) {
        // The array is resized rather than replaced, so each call returns the same object once it
        // exists.
        if (m_rwArray == null)
            m_rwArray = new ArrayValue();
        m_rwArray.setSize(rows, cols);
        m_nType = eRWArray;
        return m_rwArray;
    }

    public void setError (int code) {
        setError((short) code);
    }

    // sets text; a failure to read it is not possible for a given string
    public void setValueWithoutException (String text) {
        // The text is sized to the string's length first and then filled from it.
        makeEmptyText(text.length()).append(text);
    }

    //////////////////////////////////////////////////////////////////
    // A reference is copied with its sheet and cells, an array with its values.
    @Override
    public void copy (CellValue value) {
        // Copying onto itself returns at once, before any set method can change this operand's
        // kind or corners while they are being read.
        if (value == this)
            return;
        if (value instanceof Operand) {
            Operand x = (Operand) value;
            switch (x.m_nType) {
                case eCell:
                case eArea:
                case eArea3d:
                    // setArea orders the corners and picks eCell or eArea; the source's kind and
                    // second sheet are then taken over, so eArea3d is kept.
                    setArea(x.m_sheet, x.m_nRow1, x.m_nCol1, x.m_nRow2, x.m_nCol2);
                    m_sheet2 = x.m_sheet2;
                    m_nType = x.m_nType;
                    return;
                case eRegion:
                    setRegion(x.m_region);
                    return;
                case eArray:
                    // The token's array is shared by reference, not duplicated.
                    setArray(x.m_array);
                    return;
                case eRWArray:
                    // A writable array gets values of its own: the local array is obtained through
                    // makeRWArray and then filled by copy.
                    makeRWArray(0, 0).copy(x.m_rwArray);
                    return;
            }
        }
        // Plain values, and any CellValue that is not an Operand, go to the base class copy.
        super.copy(value);
    }

    @Override
    public boolean getRegion (Region region) {
        // The region is cleared first, so it is also cleared when false is returned.
        region.clear();
        switch (m_nType) {
            case eCell:
            case eArea:
            case eArea3d:
                // An area over several sheets gives only its area on the first sheet.
                region.m_sheet = m_sheet;
                region.add(m_nRow1, m_nCol1, m_nRow2, m_nCol2);
                return true;
            case eRegion:
                region.copy(m_region);
                return true;
        }
        return false;
    }

    public Region getRegion () {
        Region region = new Region();
        getRegion(region);
        return region;
    }

    //////////////////////////////////////////////////////////////////
    // Cell or area on one sheet; anything else becomes #VALUE! unless it is an error already.
    public boolean checkRange () {
        if (m_nType == eCell || m_nType == eArea)
            return true;
        if (!isError())
            setError((short) 3);
        return false;
    }

    //////////////////////////////////////////////////////////////////
    // Turns a reference or an array into the single value it stands for: the cell, the cell of an
    // area in the formula's row or column, the first array element. False on an error.
    boolean checkValue (FormulaEvaluator ctx) {
        switch (m_nType) {
            case eCell:
                ctx.readCell(m_sheet, m_nRow1, m_nCol1, this);
                break;
            case eRegion:
            // A reference over several sheets or several areas has no single value.
            case eArea3d:
                setError((short) 3);
                break;
            case eArea: {
                // The offsets serve as the formula's own row and column, e.g. a column area B2:B10
                // read by a formula in row 5 gives B5, and from row 12 error 3.
                int row = ctx.m_iRelativeRowOffset;
                int col = ctx.m_iRelativeColOffset;
                // implicit intersection with the formula's row or column
                if (m_nCol1 == m_nCol2 && row >= m_nRow1 && row <= m_nRow2)
                    ctx.readCell(m_sheet, row, m_nCol1, this);
                else if (m_nRow1 == m_nRow2 && col >= m_nCol1 && col <= m_nCol2)
                    ctx.readCell(m_sheet, m_nRow1, col, this);
                else
                    setError((short) 3);
                break;
            }
            case eArray:
            case eRWArray: {
                ArrayValue a = getEitherArray();
                // An empty array gives error 3; otherwise only element (0,0) is kept, copied
                // through the base class so the operand becomes a plain value.
                if (a.getRowCount() == 0 || a.getColCount() == 0)
                    setError((short) 3);
                else
                    super.copy(a.getValue(0, 0));
                break;
            }
        }
        // True only when the resolved value is no error, including an error read from a cell.
        return !isError();
    }

    public boolean checkNumber (FormulaEvaluator ctx) {
        if (!checkValue(ctx))
            return false;
        // Conversions happen in place: logical true becomes 1, empty becomes 0, and text is
        // parsed, a NaN result giving error 3.
        if (isNumber())
            return true;
        if (isLogical()) {
            setValue(m_nNumber != 0 ? 1.0 : 0.0);
        } else if (isEmpty()) {
            setValue(0.0);
        } else if (isText()) {
            double v = FormulaEvaluator.parseNumber(m_text);
            if (Double.isNaN(v)) {
                setError((short) 3);
                return false;
            }
            setValue(v);
        }
        return true;
    }

    // a number cut to a whole number
    public boolean checkInt (FormulaEvaluator ctx) {
        if (!checkNumber(ctx))
            return false;
        // The range check comes before the cast: magnitudes of 2^31 or more give error 3; the cast
        // then cuts toward zero, e.g. -2.7 becomes -2.
        if (Math.abs(m_nNumber) >= 2147483648.0) {
            setError((short) 3);
            return false;
        }
        m_nNumber = (int) m_nNumber;
        return true;
    }

    // a whole number from 0 to 65535
    public boolean checkWord (FormulaEvaluator ctx) {
        if (!checkInt(ctx))
            return false;
        // Bounds are inclusive and checked after cutting, so 65535 passes, 65536 and -1 give error
        // 3, and -0.5 becomes 0 and passes.
        if (m_nNumber < 0 || m_nNumber > 65535) {
            setError((short) 3);
            return false;
        }
        return true;
    }

    // a missing argument takes value
    public boolean checkIntWithDefaultValue (FormulaEvaluator ctx, int value) {
        // Type 0 marks a missing argument; the default is stored without the range checks of
        // checkInt or checkWord.
        if (m_nType == 0) {
            setValue(value);
            return true;
        }
        return checkInt(ctx);
    }

    public boolean checkWordWithDefaultValue (FormulaEvaluator ctx, int value) {
        if (m_nType == 0) {
            setValue(value);
            return true;
        }
        return checkWord(ctx);
    }

    public boolean checkText (FormulaEvaluator ctx) {
        if (!checkValue(ctx))
            return false;
        if (isText())
            return true;
        // The evaluator's shared buffer is cleared first; an empty value takes neither branch and
        // becomes empty text.
        TextBuffer text = ctx.m_textBuf;
        text.clear();
        if (isNumber())
            ctx.appendNumber(m_nNumber, text);
        else if (isLogical())
            text.append(m_nNumber != 0 ? "TRUE" : "FALSE");
        makeEmptyText(text.m_nLength).append(text);
        // m_nNumber is zeroed so the number or logical that was there does not stay beside the
        // text.
        m_nNumber = 0;
        return true;
    }

    //////////////////////////////////////////////////////////////////
    // Makes the operand an array of its own: an area gives its cell values, a value one element.
    public boolean checkRWArray () {
        switch (m_nType) {
            case eRWArray:
                return true;
            case eArray: {
                ArrayValue a = m_array;
                // A token's array is copied rather than shared, since the result is writable.
                makeRWArray(0, 0).copy(a);
                return true;
            }
            case eCell:
            case eArea: {
                Sheet sheet = m_sheet;
                int row1 = m_nRow1, col1 = m_nCol1;
                // Sized from the corners, e.g. B2:D3 gives 2 rows by 3 columns; missing rows or
                // cells are filled with EMPTY.
                ArrayValue a = makeRWArray(m_nRow2 - m_nRow1 + 1, m_nCol2 - m_nCol1 + 1);
                for (int r = 0; r < a.getRowCount(); r++) {
                    SheetRow row = sheet.getRow(row1 + r);
                    CellValue[] values = a.getRow(r);
                    // Bounded by both the row array's length and the array's column count.
                    for (int c = 0; c < values.length && c < a.getColCount(); c++) {
                        Cell cell = row == null ? null : row.getCell(col1 + c);
                        values[ c ].copy(cell == null ? FormulaEvaluator.EMPTY : cell);
                    }
                }
                return true;
            }
            case eRegion:
            case eArea3d:
                // A reference over several sheets or areas cannot become one array.
                return false;
        }
        // A plain value: an error is refused, and other values are saved in a separate CellValue
        // first, because makeRWArray changes the kind before the copy.
        if (isError())
            return false;
        CellValue value = new CellValue();
        value.copy(this);
        makeRWArray(1, 1).getValue(0, 0).copy(value);
        return true;
    }

    //////////////////////////////////////////////////////////////////
    // number of values that are not empty
    int countValues () {
        switch (m_nType) {
            case eCell:
            case eArea:
                return countCells(m_sheet, m_nRow1, m_nCol1, m_nRow2, m_nCol2);
            case eArea3d: {
                int n = 0;
                // Sheets are visited by number from the first to the last inclusive, each looked
                // up in the first sheet's book.
                for (int s = m_sheet.getSheetNumber(); s <= m_sheet2.getSheetNumber(); s++)
                    n += countCells(m_sheet.m_book.getSheetImpl(s), m_nRow1, m_nCol1, m_nRow2, m_nCol2);
                return n;
            }
            case eRegion: {
                int n = 0;
                for (int i = 0; i < m_region.getAreaCount(); i++) {
                    CellRange a = m_region.getArea(i);
                    n += countCells(m_region.m_sheet, a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
                }
                return n;
            }
            case eArray:
            case eRWArray: {
                ArrayValue a = getEitherArray();
                int n = 0;
                for (int r = 0; r < a.getRowCount(); r++)
                    for (int c = 0; c < a.getColCount(); c++)
                        if (!a.getValue(r, c).isEmpty())
                            n++;
                return n;
            }
        }
        // A plain value counts as one unless it is empty.
        return isEmpty() ? 0 : 1;
    }

    private static int countCells (Sheet sheet, int row1, int col1, int row2, int col2) {
        int n = 0;
        // A missing sheet counts nothing.
        if (sheet == null)
            return 0;
        // Rows past the sheet's last row and columns past each row's last cell are skipped, so a
        // whole-column area scans only rows that exist.
        row2 = Math.min(row2, sheet.getRow2());
        for (int r = row1; r <= row2; r++) {
            SheetRow row = sheet.getRow(r);
            if (row == null)
                continue;
            int last = Math.min(col2, row.getLastCol());
            for (int c = col1; c <= last; c++) {
                Cell cell = row.getCell(c);
                if (cell != null && !cell.isEmpty())
                    n++;
            }
        }
        return n;
    }
}
