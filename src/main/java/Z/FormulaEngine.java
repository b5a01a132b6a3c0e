package Z;

import java.util.ArrayList;

import BI.CellValue;
import BI.LocaleInfo;
import BI.ArrayValue;
import BI.NumberDigits;
import BI.WeightTable;
import BI.TextBuffer;
import BI.StringParser;

import R.IA;
import R.Sheet;
import R.CellRange;
import R.ParsedFormula;
import R.Region;
import R.Book;
import R.EvaluatedValue;

import com.mirafen.CellException;

/// calc engine of a book cache: parses formula text into tokens, shows tokens as text, evaluates
/// them, and keeps the supporting books that formulas refer to.
public class FormulaEngine {
    public BI.Group m_group;
    // book cache
    public R.BookGroup m_cache;
    // evaluator
    private FormulaEvaluator m_eval;
    // COUNTA, which COUNTBLANK subtracts from the cell count
    public FunctionDescriptor m_countA = FunctionDescriptor.m_funcs[ 169 ];
    // token builders not in use
    private final ArrayList<FormulaBuilder> builders = new ArrayList<FormulaBuilder>();
    /**
     * Supporting books are found by linear scan, and entries are never removed here.
     */
    private final ArrayList<SupportingBook> supBooks = new ArrayList<SupportingBook>();
    /**
     * There is one SheetRef per (book, first, last), shared by every formula that uses it, so
     * moveSheets updates all of them at once.
     */
    private final ArrayList<SheetRef> sheetRefs = new ArrayList<SheetRef>();

    //////////////////////////////////////////////////////////////////
    public FormulaEngine (BI.Group group, R.BookGroup cache) {
        m_group = group;
        m_cache = cache;
    }

    //////////////////////////////////////////////////////////////////
    FormulaBuilder _getFormulaBuilder () {
        // Builders are shared between threads. A builder taken out of the list is held by one
        // caller only.
        synchronized (builders) {
            return builders.isEmpty() ? new FormulaBuilder() : builders.remove(builders.size() - 1);
        }
    }

    //////////////////////////////////////////////////////////////////
    void release (FormulaBuilder builder) {
        // This is called from finally, so a builder may come back holding the tokens of a failed
        // formula; startTokens clears them.
        synchronized (builders) {
            builders.add(builder);
        }
    }

    //////////////////////////////////////////////////////////////////
    // Parse formula text read at a cell (row, col) of a sheet, or of the book when sheet is null.
    //////////////////////////////////////////////////////////////////
    public ParsedFormula parse (StringParser text, Book book, Sheet sheet, int row, int col, int flags,
                     short[] formatOut, LocaleInfo locale) throws CellException {
        FormulaParser parser = new FormulaParser(this);
        parser.m_book = book;
        parser.m_sheet = sheet;
        parser.m_row = row;
        parser.m_col = col;
        return parser.parse(text, flags, formatOut, locale);
    }

    //////////////////////////////////////////////////////////////////
    public EvaluatedValue evaluate (ParsedFormula formula, Sheet sheet, int row, int col, boolean hyperlink) {
        if (m_eval == null)
            m_eval = new FormulaEvaluator(this);
        // The flag is restored even on failure, so a nested evaluate does not leave its value
        // behind for the outer one.
        boolean outer = m_eval.m_bHyperlink;
        m_eval.m_bHyperlink = hyperlink;
        try {
            return m_eval.evaluate((CompiledFormula) formula, sheet, row, col);
        } finally {
            m_eval.m_bHyperlink = outer;
        }
    }

    //////////////////////////////////////////////////////////////////
    public void recalc (Book book) {
        if (m_eval == null)
            m_eval = new FormulaEvaluator(this);
        m_eval.recalc(book);
    }

    //////////////////////////////////////////////////////////////////
    // A formula of one absolute reference to an area of a sheet, for use in book.
    //////////////////////////////////////////////////////////////////
    public ParsedFormula areaToFormula (Sheet sheet, Book book, CellRange area) {
        FormulaBuilder builder = _getFormulaBuilder();
        try {
            builder.startTokens(false);
            // This is a single-sheet reference, with the same first and last sheet.
            addArea(builder, getSheetRef(sheet.m_book, sheet.getSheetNumber(), sheet.getSheetNumber(), book), area);
            return builder.finishTokens();
        } finally {
            release(builder);
        }
    }

    //////////////////////////////////////////////////////////////////
    // A formula of the union of the areas of a region; a region with no areas gives #REF!.
    //////////////////////////////////////////////////////////////////
    public ParsedFormula regionToFormula (Sheet sheet, Book book, Region region) {
        FormulaBuilder builder = _getFormulaBuilder();
        try {
            builder.startTokens(false);
            SheetRef sheetRef = getSheetRef(sheet.m_book, sheet.getSheetNumber(), sheet.getSheetNumber(), book);
            int n = region.getAreaCount();
            // A region with no areas gives token 60 at (0, 0), which unparse shows as the sheet
            // followed by an error.
            if (n == 0)
                builder.putCellRef(sheetRef, 0, 0, false, false, (short) 60, 0);
            for (int i = 0; i < n; i++) {
                addArea(builder, sheetRef, region.getArea(i));
                // A union operator follows each area from the second on: A, B, op, C, op. unparse
                // shows code 16 with the list separator, as in Sheet1!A1,Sheet1!B2:C3.
                if (i > 0)
                    builder.putOperator(FormulaOperator.getOp((short) 16), 0);
            }
            return builder.finishTokens();
        } finally {
            release(builder);
        }
    }

    private static void addArea (FormulaBuilder builder, SheetRef sheetRef, CellRange area) {
        // A one-cell area becomes cell token 58 and any other becomes area token 59, with every
        // part absolute.
        if (area.getRow1() == area.getRow2() && area.getCol1() == area.getCol2())
            builder.putCellRef(sheetRef, area.getRow1(), area.getCol1(), false, false, (short) 58, 0);
        else
            builder.putAreaRef(sheetRef, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(),
                      false, false, false, false, (short) 59, 0);
    }

    //////////////////////////////////////////////////////////////////
    // supporting books
    //////////////////////////////////////////////////////////////////
    // external book by name
    SupportingBook findSupBook (String name) {
        for (int i = 0; i < supBooks.size(); i++) {
            SupportingBook supBook = supBooks.get(i);
            // Only closed external books are searched, matched by name ignoring case.
            if (supBook.m_openBook == null && !supBook.m_bAddin && supBook.m_name != null && supBook.m_name.equalsIgnoreCase(name))
                return supBook;
        }
        return null;
    }

    // external book by its number, counted from 1
    SupportingBook findSupBook (int index) {
        for (int i = 0; i < supBooks.size(); i++) {
            SupportingBook supBook = supBooks.get(i);
            // Only closed external books are counted, starting from 1. An index of 0 or less never
            // matches.
            if (supBook.m_openBook == null && !supBook.m_bAddin && --index == 0)
                return supBook;
        }
        return null;
    }

    // the supporting book of an open book, up to date with its sheets
    SupportingBook getSupBook (Book book) {
        for (int i = 0; i < supBooks.size(); i++) {
            SupportingBook supBook = supBooks.get(i);
            if (supBook.m_openBook == book && !supBook.m_bAddin) {
                supBook.checkSheets();
                return supBook;
            }
        }
        return null;
    }

    // Find or make the supporting book of an open book, of the add-ins or of an external book.
    SupportingBook makeSupBook (Book book, boolean addin, String name, Book owner) {
        for (int i = 0; i < supBooks.size(); i++) {
            SupportingBook supBook = supBooks.get(i);
            // An open book is matched by identity and a closed one by name ignoring case; a null
            // name matches only null.
            if (supBook.m_bAddin == addin && supBook.m_openBook == book &&
                (book != null || (supBook.m_name == null ? name == null : supBook.m_name.equalsIgnoreCase(name))))
                return supBook;
        }
        SupportingBook supBook = new SupportingBook(this, book, addin, name);
        supBooks.add(supBook);
        return supBook;
    }

    // The supporting books of open books follow their sheets, and an external book that has
    // since been opened is bound to the open book.
    public void checkSupBooks () {
        for (int i = 0; i < supBooks.size(); i++) {
            SupportingBook supBook = supBooks.get(i);
            // Once a book of that name is open in the cache, the entry binds to it, and
            // findSupBook no longer finds it by name.
            if (supBook.m_openBook == null && !supBook.m_bAddin && supBook.m_name != null)
                supBook.m_openBook = m_cache.findBook(supBook.m_name);
            supBook.checkSheets();
        }
    }

    // sheet reference of a supporting book
    SheetRef getSheetRef (SupportingBook book, int first, int last) {
        for (int i = 0; i < sheetRefs.size(); i++) {
            SheetRef ref = sheetRefs.get(i);
            if (ref.m_book == book && ref.m_firstSheet == first && ref.m_lastSheet == last)
                return ref;
        }
        SheetRef ref = new SheetRef(book, first, last);
        sheetRefs.add(ref);
        return ref;
    }

    // sheet reference of an open book, for a formula of owner
    SheetRef getSheetRef (Book book, int first, int last, Book owner) {
        SupportingBook supBook = getSupBook(book);
        if (supBook == null) {
            supBook = makeSupBook(book, false, null, owner);
            // A new supporting book takes the open book's sheets before its first SheetRef is
            // made.
            supBook.checkSheets();
        }
        return getSheetRef(supBook, first, last);
    }

    // The references without a sheet of a formula read at a cell of sheet refer to that sheet's
    // cells wherever the formula goes (a cell moved to another sheet).
    public void keepSheet (ParsedFormula formula, Sheet sheet, Book owner) {
        SheetRef ref = getSheetRef(sheet.m_book, sheet.getSheetNumber(), sheet.getSheetNumber(), owner);
        for (FormulaToken t = ((CompiledFormula) formula).m_firstToken; t != null; t = t.m_next)
            if (t.getBaseToken() == 36 || t.getBaseToken() == 37) {
                // Own-sheet codes 36 and 37 become 3-D codes 58 and 59 by adding 22. Adding to
                // m_eToken, rather than setting it, keeps whatever it holds besides the base code.
                t.m_eToken += 58 - 36;
                t.m_sheetRef = ref;
            }
    }

    // A move of the cells of area of sheet from by rows, cols onto sheet to: formula, read at a cell
    // (row, col) of sheet, with its references that lie wholly in them pointing at them there; a
    // copy when it has any, else formula itself.
    public ParsedFormula moveCells (ParsedFormula formula, Sheet sheet, int row, int col, Sheet from, CellRange area, Sheet to, int rows, int cols) {
        // The work is done on a copy made up front. If no reference moves, the copy is dropped and
        // formula itself is returned. clone(null) shares the SheetRefs.
        CompiledFormula f = formula != null ? (CompiledFormula) formula.clone(null) : null;
        boolean moved = false;
        for (FormulaToken t = f != null ? f.m_firstToken : null; t != null; t = t.m_next) {
            short base = t.getBaseToken();
            boolean area2 = t.isAreaToken();
            // A reference counts when it is on from: either it has no sheet and the formula's own
            // sheet is from, or it is 3-D to from alone. Both corners must lie in area, with
            // relative parts taken at (row, col).
            if ((base == 36 || base == 37 ? sheet == from : (base == 58 || base == 59) && t.m_sheetRef.m_book.m_openBook == from.m_book
                    && t.m_sheetRef.m_firstSheet == from.getSheetNumber() && t.m_sheetRef.m_lastSheet == t.m_sheetRef.m_firstSheet)
                && area.contains(t.getRow1(row), t.getCol1(col))
                && area.contains(area2 ? t.getRow2(row) : t.getRow1(row), area2 ? t.getCol2(col) : t.getCol1(col))) {
                // Positions wrap to 20-bit rows and 14-bit columns, so row 1048575 plus 1 becomes
                // 0. Both corners move, even for a cell token.
                t.m_row1 = (t.m_row1 + rows) & 0xfffff;
                t.m_col1 = (t.m_col1 + cols) & 0x3fff;
                t.m_row2 = (t.m_row2 + rows) & 0xfffff;
                t.m_col2 = (t.m_col2 + cols) & 0x3fff;
                // A reference that is already 3-D, or that goes to another sheet, is pointed at
                // to. An own-sheet reference becomes 3-D by adding 22.
                if (base >= 58 || to != sheet) {
                    t.m_eToken += base >= 58 ? 0 : 58 - 36;
                    t.m_sheetRef = getSheetRef(to.m_book, to.getSheetNumber(), to.getSheetNumber(), to.m_book);
                }
                moved = true;
            }
        }
        return moved ? f : formula;
    }

    // The sheet references to the open book follow its sheets, whose names its supporting book
    // takes: the sheet that stood at i stands at newIndex[i] now.
    public void moveSheets (Book book, int[] newIndex) {
        // This is called so that the supporting book takes the current sheets; its result is not
        // needed.
        getSupBook(book);
        for (SheetRef ref : sheetRefs)
            if (ref.m_book.m_openBook == book && ref.m_firstSheet >= 0 && ref.m_lastSheet < newIndex.length) {
                int first = newIndex[ ref.m_firstSheet ], last = newIndex[ ref.m_lastSheet ];
                ref.m_firstSheet = Math.min(first, last);
                ref.m_lastSheet = Math.max(first, last);
            }
    }

    //////////////////////////////////////////////////////////////////
    // Show a formula as text, read at a cell (row, col) of book.
    //////////////////////////////////////////////////////////////////
    public TextBuffer unparse (ParsedFormula formula, Book book, Sheet sheet, int row, int col, LocaleInfo locale) {
        CompiledFormula f = (CompiledFormula) formula;
        boolean internal = BI.LocaleIds.isAnyInternalLocale(locale.m_lcidFormat);
        String listSep = internal ? "," : new String(locale.m_listSepAsArray);
        // The stack holds one text per operand in postfix order, and the one text left at the end
        // is the formula.
        ArrayList<TextBuffer> stack = new ArrayList<TextBuffer>();
        for (FormulaToken t = f.m_firstToken; t != null; t = t.m_next) {
            TextBuffer out;
            switch (t.getBaseToken()) {
                case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11:
                case 12: case 13: case 14: case 15: case 16: case 17: {
                    // The right operand is on top, so it is popped first.
                    TextBuffer right = pop(stack);
                    out = pop(stack);
                    // The union operator is shown as the list separator, which is "," for an
                    // internal locale.
                    if (t.m_eToken == 16)
                        out.append(listSep);
                    else
                        out.append(t.m_op.m_text, 0, t.m_op.m_text.length);
                    out.append(right);
                    break;
                }
                case 18:
                case 19: {
                    out = new TextBuffer();
                    out.append(t.m_op.m_text, 0, t.m_op.m_text.length);
                    out.append(pop(stack));
                    break;
                }
                case 20:
                    out = pop(stack);
                    out.append('%');
                    break;
                case 21:
                    out = new TextBuffer();
                    out.append('(');
                    out.append(pop(stack));
                    out.append(')');
                    break;
                case 22:
                    out = new TextBuffer();
                    break;
                // Attribute tokens push nothing, so they add no text.
                case 25:
                    continue;
                case 23:
                case 28:
                case 29:
                case 31:
                    out = new TextBuffer();
                    appendValue(t.m_value, locale, out);
                    break;
                case 32: {
                    out = new TextBuffer();
                    ArrayValue a = t.m_array;
                    out.append('{');
                    for (int r = 0; r < a.getRowCount(); r++) {
                        // Internal locales use ; between rows and , between columns, while others
                        // take the locale's separators.
                        if (r > 0) {
                            if (internal)
                                out.append(';');
                            else
                                out.append(locale.m_ctArrayRowSeparator);
                        }
                        for (int c = 0; c < a.getColCount(); c++) {
                            if (c > 0) {
                                if (internal)
                                    out.append(',');
                                else
                                    out.append(locale.m_ctArrayColSeparator);
                            }
                            appendValue(a.getValue(r, c), locale, out);
                        }
                    }
                    out.append('}');
                    break;
                }
                case 33:
                case 34: {
                    // the arguments are the last operands; a user function's first one is its name
                    int first = stack.size() - t.m_argCount;
                    out = new TextBuffer();
                    int i = first;
                    // For function 0xff the first argument is the function's name, so it goes
                    // before the bracket rather than among the arguments.
                    if (t.m_funcNum == 0xff)
                        out.append(stack.get(i++));
                    else
                        out.append(FunctionNames.getName(t.m_funcNum));
                    out.append('(');
                    for (int arg = i; arg < stack.size(); arg++) {
                        if (arg > i)
                            out.append(listSep);
                        out.append(stack.get(arg));
                    }
                    out.append(')');
                    stack.subList(first, stack.size()).clear();
                    break;
                }
                case 35:
                    out = new TextBuffer();
                    out.append(((NameToken) t).m_name.getName());
                    break;
                case 57:
                    out = new TextBuffer();
                    appendName((ExternalNameToken) t, book, out);
                    break;
                case 36:
                case 37:
                    out = new TextBuffer();
                    appendArea(t, row, col, out);
                    break;
                case 58:
                case 59:
                    out = new TextBuffer();
                    appendSheets(t.m_sheetRef, book, out);
                    appendArea(t, row, col, out);
                    break;
                case 60:
                    out = new TextBuffer();
                    appendSheets(t.m_sheetRef, book, out);
                    CellValue err = new CellValue();
                    err.setError((short) 4);
                    appendValue(err, locale, out);
                    break;
                default:
                    // operands of an external token source have no text of their own
                    out = new TextBuffer();
                    break;
            }
            stack.add(out);
        }
        // This needs at least one token, since an empty list leaves no text here.
        return stack.get(0);
    }

    private static TextBuffer pop (ArrayList<TextBuffer> stack) {
        return stack.remove(stack.size() - 1);
    }

    //////////////////////////////////////////////////////////////////
    // A constant as formula text: numbers with the locale decimal separator, text quoted.
    private void appendValue (CellValue v, LocaleInfo locale, TextBuffer out) {
        if (v.isNumber())
            new NumberDigits().appendDoubleToBuf(v.m_nNumber, out, locale.m_ctDecimalSeparator);
        else if (v.isText()) {
            out.append('"');
            for (int i = 0; i < v.m_text.m_nLength; i++) {
                char ch = v.m_text.m_chars[ i ];
                // A quote inside text is doubled: a"b shows as "a""b".
                if (ch == '"')
                    out.append('"');
                out.append(ch);
            }
            out.append('"');
        } else if (v.isLogical())
            out.append(FunctionNames.getName(v.m_nNumber != 0 ? (short) 34 : (short) 35));
        else if (v.isError())
            out.append(CellValue.getErrorText(v.getError()));
    }

    //////////////////////////////////////////////////////////////////
    // A1 text of a reference token; relative parts are taken from the cell (row, col).
    private static void appendArea (FormulaToken t, int row, int col, TextBuffer out) {
        // whole columns, A:B, are all rows fixed
        if (t.isAreaToken() && !t.m_row1Rel && !t.m_row2Rel && t.m_row1 == 0 && t.m_row2 == 1048575) {
            if (!t.m_col1Rel)
                out.append('$');
            IA.formatCol(t.getCol1(col), out);
            out.append(':');
            if (!t.m_col2Rel)
                out.append('$');
            IA.formatCol(t.getCol2(col), out);
            return;
        }
        IA.formatRCNr(t.getRow1(row), t.getCol1(col), !t.m_row1Rel, !t.m_col1Rel, out);
        if (t.isAreaToken()) {
            out.append(':');
            IA.formatRCNr(t.getRow2(row), t.getCol2(col), !t.m_row2Rel, !t.m_col2Rel, out);
        }
    }

    //////////////////////////////////////////////////////////////////
    // "Sheet1!", "Sheet1:Sheet3!", "[Book2]Sheet1!" or "Book2!", quoted where the text needs it.
    private void appendSheets (SheetRef ref, Book book, TextBuffer out) {
        SupportingBook supBook = ref.m_book;
        StringBuilder text = new StringBuilder();
        String bookName = supBook.m_openBook != null ? supBook.m_openBook.getName() : supBook.m_name;
        if (ref.m_firstSheet == -2) {
            // the book itself
            text.append(bookName);
        } else if (ref.m_firstSheet < 0) {
            // an external book whose sheet is not known
            text.append('[').append(bookName).append(']');
        } else {
            // The book is named only when it is not the formula's own book.
            if (supBook.m_openBook != book)
                text.append('[').append(bookName).append(']');
            text.append(sheetName(supBook, ref.m_firstSheet));
            if (ref.m_lastSheet != ref.m_firstSheet)
                text.append(':').append(sheetName(supBook, ref.m_lastSheet));
        }
        // The book and sheet part is quoted as one piece, so [Book2]Sheet1:Sheet3 shares a single
        // pair of quotes.
        appendQuoted(text.toString(), out);
        out.append('!');
    }

    private static String sheetName (SupportingBook supBook, int index) {
        SupportingSheet sheet = supBook.getSupSheet(index);
        // A sheet the supporting book does not have gives no name.
        return sheet != null ? sheet.m_name : "";
    }

    //////////////////////////////////////////////////////////////////
    // A name reached through a supporting book.
    private void appendName (ExternalNameToken t, Book book, TextBuffer out) {
        if (t.m_name != null) {
            // A sheet-level name of the formula's own book is shown after its sheet's name.
            if (t.m_name.m_sheet != null) {
                appendQuoted(t.m_name.m_sheet.getName(), out);
                out.append('!');
            }
            out.append(t.m_name.getName());
            return;
        }
        SupportingBook supBook = t.m_book;
        // Add-in functions are shown by their name alone.
        if (!supBook.m_bAddin) {
            StringBuilder text = new StringBuilder();
            String bookName = supBook.m_openBook != null ? supBook.m_openBook.getName() : supBook.m_name;
            // A sheet-level external name shows as [Book2]Sheet1!Name, and a book-level one as
            // Book2!Name.
            if (t.m_extName.m_sheetNumber >= 0)
                text.append('[').append(bookName).append(']').append(sheetName(supBook, t.m_extName.m_sheetNumber));
            else
                text.append(bookName);
            appendQuoted(text.toString(), out);
            out.append('!');
        }
        out.append(t.m_extName.m_name);
    }

    //////////////////////////////////////////////////////////////////
    // Text that starts with a digit or holds a character that needs quotes is put in single
    // quotes, with its quotes doubled.
    private void appendQuoted (String text, TextBuffer out) {
        // Only the weight table of a new StringParser is used.
        WeightTable wt = new StringParser(m_group).m_wt;
        // A leading digit forces quotes, and quotes inside are doubled: 1Q's becomes '1Q''s'.
        boolean quote = text.length() > 0 && Character.isDigit(text.charAt(0));
        for (int i = 0; i < text.length() && !quote; i++)
            quote = wt.needsQuotes(wt.getParseWeight(text.charAt(i)));
        if (!quote) {
            out.append(text);
            return;
        }
        out.append('\'');
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\'')
                out.append('\'');
            out.append(text.charAt(i));
        }
        out.append('\'');
    }

    //////////////////////////////////////////////////////////////////
    // a file's reader: external books
    //////////////////////////////////////////////////////////////////
    // A new external book, known to the engine once addExternalBook adds it.
    public SupportingBook makeExternalBook () {
        // The book is not in the engine's list until addExternalBook adds it, so no find method
        // sees it before then.
        return new SupportingBook(this, null, false, null);
    }

    public void addExternalBook (SupportingBook book, Book owner) {
        // Adding the same book twice keeps a single entry.
        if (!supBooks.contains(book))
            supBooks.add(book);
    }

    // Readies the engine to read the formulas of book's file of the version (11: .xlsx): the
    // supporting books follow the open books and their sheets.
    public void prepareToRead (Book book, short version, boolean replace) {
        checkSupBooks();
    }
}
