package Z;

/// position a formula is read at: the book, the sheet, the row and the column.
class FormulaLocation {
    // sheet, or null when the formula belongs to the book
    R.Sheet m_sheet;
    // book
    R.Book m_book;
    int m_row;
    int m_col;

    //////////////////////////////////////////////////////////////////
    int getRow () { return m_row; }

    //////////////////////////////////////////////////////////////////
    int getCol () { return m_col; }

    //////////////////////////////////////////////////////////////////
    // Token codes with a class (32 to 127) are mapped to their reference-class code, so that a
    // value or array form is handled like the reference form. Other codes stay as they are.
    int getBaseToken (short type) {
        // For example 0x44 (68) and 0x64 (100) both become 0x24 (36), while 20 and 200 are
        // returned unchanged.
        return type < 32 || type >= 128 ? type : (type & 0x1f) | 0x20;
    }
}
