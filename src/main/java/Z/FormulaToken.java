package Z;

import BI.CellValue;
import BI.ArrayValue;

/// token of a compiled formula; the tokens form a list in postfix order.
public class FormulaToken implements Cloneable {
    /**
     * Next token of the list.
     */
    public FormulaToken m_next;
    // token code, with the class bits 0x20 (reference), 0x40 (value) or 0x60 (array)
    public short m_eToken;
    // operator tokens
    public FormulaOperator m_op;
    // constant tokens: number, text, boolean, error
    public CellValue m_value;
    // references; relative parts hold offsets from the formula cell, masked to 20 and 14 bits
    public int m_row1, m_col1, m_row2, m_col2;
    public boolean m_row1Rel, m_col1Rel, m_row2Rel, m_col2Rel;
    // 3-D references: book and sheets
    public SheetRef m_sheetRef;
    // array constants
    public ArrayValue m_array;
    // functions
    public short m_funcNum;
    public int m_argCount;

    //////////////////////////////////////////////////////////////////
    FormulaToken (short token) {
        m_eToken = token;
    }

    //////////////////////////////////////////////////////////////////
    // A copy of this token, not linked to the next one.
    FormulaToken copy () {
        // The clone is shallow, so the value, array and sheet reference are shared with the
        // original. m_next is cleared so that the copy is not linked into the original list.
        try {
            FormulaToken c = (FormulaToken) super.clone();
            c.m_next = null;
            return c;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new InternalError(e);
        }
    }

    //////////////////////////////////////////////////////////////////
    // The token code in its reference class; codes below 32 have no class.
    public short getBaseToken () {
        // For example, 0x44 and 0x64 both give 0x24 (36).
        return m_eToken < 32 || m_eToken >= 128 ? m_eToken : (short) ((m_eToken & 0x1f) | 0x20);
    }

    //////////////////////////////////////////////////////////////////
    // An operand that stands alone: a reference, a name, a constant or an array constant.
    public boolean isReference () {
        // Every code here is in the reference class, so the value and array forms match as well.
        switch (getBaseToken()) {
            case 23:
            case 28:
            case 29:
            case 31:
            case 32:
            case 35:
            case 36:
            case 37:
            case 57:
            case 58:
            case 59:
            case 60:
                return true;
        }
        return false;
    }

    public boolean isRefToken () {
        short t = getBaseToken();
        return t == 36 || t == 58;
    }

    public boolean isAreaToken () {
        short t = getBaseToken();
        return t == 37 || t == 59;
    }

    public boolean isNameToken () {
        short t = getBaseToken();
        return t == 35 || t == 57;
    }

    //////////////////////////////////////////////////////////////////
    // Absolute row and column, resolved against the cell the formula is evaluated at.
    public int getRow1 (int curRow) { return m_row1Rel ? (curRow + m_row1) & 0xfffff : m_row1; }
    /**
     * Offsets wrap within 20 row bits and 14 column bits. At row 5 an offset of 0xFFFFF (-1) gives
     * row 4, and at row 0 it gives 0xFFFFF.
     */
    public int getCol1 (int curCol) { return m_col1Rel ? (curCol + m_col1) & 0x3fff : m_col1; }
    public int getRow2 (int curRow) { return m_row2Rel ? (curRow + m_row2) & 0xfffff : m_row2; }
    public int getCol2 (int curCol) { return m_col2Rel ? (curCol + m_col2) & 0x3fff : m_col2; }
}
