package Z;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import BI.CellValue;
import BI.SerialDate;
import BI.ArrayValue;
import BI.NumberDigits;
import BI.TextBuffer;

import R.Cell;
import R.SheetRow;
import R.Sheet;
import R.CellRange;
import R.Region;

/// evaluation of compiled formulas: a stack of operands run over the tokens in postfix order, and
/// the recalculation of a book's formula cells in the order they need each other.
public class FormulaEvaluator {
    static final CellValue EMPTY = new CellValue();

    // stack of one evaluation: entries m_vals[0..m_nVal]
    static final class Frame {
        Operand m_vals[];
        int m_nVal;
    }

    public FormulaEngine m_calcEngine;
    // where the formula is evaluated
    public R.Book m_book;
    public Sheet m_sheet;
    // the cell being calculated, null for a formula evaluated on its own
    public Cell m_calcCell;
    public int m_iRelativeRowOffset;
    public int m_iRelativeColOffset;
    // evaluate for the target of a hyperlink: HYPERLINK gives its link, not its friendly name
    public boolean m_bHyperlink;
    Frame m_val;
    // first argument of the fixed-arity function being called
    private int m_nCurp;
    private final ArrayList<Frame> m_frames = new ArrayList<Frame>();
    private int m_nDepth;

    // work areas of the functions
    Region m_workRegion = new Region();
    CellRange m_workArea = new CellRange();
    TextBuffer m_pivotFieldNames[];
    Operand m_pivotItems[];
    SerialDate m_date1 = new SerialDate();
    SerialDate m_date2 = new SerialDate();
    // statistics of SUBTOTAL: count, sum, sum of squares, product, minimum, maximum
    int m_count;
    double m_sum, m_sumSquares, m_product, m_min, m_max;
    TextBuffer m_textBuf = new TextBuffer();
    private final NumberDigits m_digits = new NumberDigits();
    private final Region m_rgn1 = new Region();
    private final Region m_rgn2 = new Region();
    private final TextBuffer m_cmpBuf1 = new TextBuffer();
    private final TextBuffer m_cmpBuf2 = new TextBuffer();

    // formula cells still to calculate, those being calculated (innermost last) and those found to
    // read themselves, during recalc()
    private IdentityHashMap<Cell, Boolean> m_dirty;
    private final ArrayList<Cell> m_busy = new ArrayList<Cell>();
    private final IdentityHashMap<Cell, Boolean> m_circular = new IdentityHashMap<Cell, Boolean>();

    //////////////////////////////////////////////////////////////////
    public FormulaEvaluator (FormulaEngine engine) {
        m_calcEngine = engine;
    }

    //////////////////////////////////////////////////////////////////
    // Evaluates f as if it were at row, col of sheet. The result may be a reference.
    public Operand evaluate (CompiledFormula f, Sheet sheet, int row, int col) {
        Operand result = new Operand();
        // The result lives in a stack frame that the next evaluation at the same depth reuses, so
        // it is copied out.
        result.copy(runAt(f, null, sheet, row, col));
        return result;
    }

    //////////////////////////////////////////////////////////////////
    // Calculates every formula cell of book. A cell that a formula reads is calculated first; the
    // cells of a circular reference, which read themselves directly or not, get 0.
    public void recalc (R.Book book) {
        ArrayList<Cell> cells = new ArrayList<Cell>();
        IdentityHashMap<Cell, Boolean> dirty = new IdentityHashMap<Cell, Boolean>();
        for (int i = 0; i < book.getSheetCount(); i++) {
            Sheet sheet = book.getSheetImpl(i);
            for (int r = 0; r <= sheet.getRow2(); r++) {
                SheetRow row = sheet.getRow(r);
                if (row == null)
                    continue;
                for (int c = 0; c <= row.getLastCol(); c++) {
                    Cell cell = row.getCell(c);
                    if (cell != null && cell.m_formula != null) {
                        cells.add(cell);
                        dirty.put(cell, Boolean.TRUE);
                    }
                }
            }
        }
        // The set of an enclosing recalc is kept and restored, so a recalc started during another
        // does not lose the outer one's cells.
        IdentityHashMap<Cell, Boolean> outer = m_dirty;
        m_dirty = dirty;
        try {
            for (Cell cell : cells) {
                // An earlier cell may already have calculated this one while reading it. It is
                // then no longer in dirty and is skipped.
                if (dirty.containsKey(cell))
                    calcDirty(cell);
            }
        } finally {
            m_dirty = outer;
        }
    }

    private void calcDirty (Cell cell) {
        // The cell leaves m_dirty before it is calculated. A formula that reaches it again then
        // finds it on m_busy rather than due, so it is marked circular instead of recursing
        // without end.
        m_dirty.remove(cell);
        m_busy.add(cell);
        try {
            calcCell(cell);
        } finally {
            m_busy.remove(m_busy.size() - 1);
        }
        // The 0 is set after calcCell, so it overwrites whatever value the circular formula
        // stored.
        if (m_circular.remove(cell) != null)
            cell.setValue(0.0);
    }

    // evaluates the formula of cell and stores its value in the cell; an array formula is
    // evaluated at the first cell of its area
    private void calcCell (Cell cell) {
        CellRange area = cell.m_arrayArea;
        runAt((CompiledFormula) cell.m_formula, cell, cell.m_sheet, area != null ? area.getRow1() : cell.m_iRow,
              area != null ? area.getCol1() : cell.m_iCol);
    }

    // Runs f at row, col of sheet; with a cell, its value is stored there. The caller's place is
    // kept, since a formula may calculate the cells it reads.
    private Operand runAt (CompiledFormula f, Cell cell, Sheet sheet, int row, int col) {
        // The whole evaluation context is saved, because reading a cell can calculate another cell
        // through runAt before this one returns.
        Cell old = m_calcCell;
        Sheet oldSheet = m_sheet;
        R.Book book = m_book;
        int r = m_iRelativeRowOffset, c = m_iRelativeColOffset;
        try {
            m_calcCell = cell;
            m_sheet = sheet;
            m_book = sheet != null ? sheet.m_book : null;
            m_iRelativeRowOffset = row;
            m_iRelativeColOffset = col;
            Operand v = run(f);
            if (cell != null) {
                // a cell of an array formula takes its element of the array; a single row or
                // column repeats, a cell past the array gives #N/A
                if (cell.m_arrayArea != null && v.checkRWArray()) {
                    ArrayValue a = v.m_rwArray;
                    // Example: the area starts at row 5 and this cell is row 7, so it takes
                    // element row 2. A one-row array gives row 0 to every cell.
                    int i = a.getRowCount() == 1 ? 0 : cell.m_iRow - row;
                    int j = a.getColCount() == 1 ? 0 : cell.m_iCol - col;
                    if (i < a.getRowCount() && j < a.getColCount())
                        v.copy(a.getValue(i, j));
                    else
                        v.setError((short) 7);
                }
                v.checkValue(this);
                // a formula that gives an empty cell shows 0
                if (v.isEmpty())
                    v.setValue(0.0);
                cell.copy(v);
            }
            return v;
        } finally {
            m_calcCell = old;
            m_sheet = oldSheet;
            m_book = book;
            m_iRelativeRowOffset = r;
            m_iRelativeColOffset = c;
        }
    }

    //////////////////////////////////////////////////////////////////
    // Copies the value of a cell into out, calculating the cell first when it is still due.
    void readCell (Sheet sheet, int row, int col, CellValue out) {
        // A missing sheet or cell reads as empty. Cells are calculated on reading only while a
        // recalc is running.
        Cell cell = sheet == null ? null : sheet.getCell(row, col);
        if (cell == null) {
            out.copy(EMPTY);
            return;
        }
        if (m_dirty != null)
            touch(cell);
        out.copy(cell);
    }

    // Calculates cell if it is still due. A cell being calculated is in a circle with the cells
    // calculated for it.
    private void touch (Cell cell) {
        if (m_dirty.containsKey(cell)) {
            calcDirty(cell);
            return;
        }
        int i = m_busy.lastIndexOf(cell);
        while (i >= 0 && i < m_busy.size())
            m_circular.put(m_busy.get(i++), Boolean.TRUE);
    }

    // calculates the formula cells that a reference covers and that are still due
    private void ensureCalculated (Operand ref) {
        if (m_dirty == null)
            return;
        if (ref.isRegion()) {
            Region rgn = ref.m_region;
            for (int i = 0; i < rgn.getAreaCount(); i++) {
                CellRange a = rgn.getArea(i);
                ensureCalculated(rgn.m_sheet, a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
            }
        } else if (ref.isArea3d()) {
            R.Book book = ref.m_sheet.m_book;
            // A 3D area covers every sheet numbered from its first to its last, inclusive.
            for (int s = ref.m_sheet.getSheetNumber(); s <= ref.m_sheet2.getSheetNumber(); s++)
                ensureCalculated(book.getSheetImpl(s), ref.m_nRow1, ref.m_nCol1, ref.m_nRow2, ref.m_nCol2);
        } else if (ref.isRef()) {
            ensureCalculated(ref.m_sheet, ref.m_nRow1, ref.m_nCol1, ref.m_nRow2, ref.m_nCol2);
        }
    }

    private void ensureCalculated (Sheet sheet, int row1, int col1, int row2, int col2) {
        if (sheet == null)
            return;
        // The bounds are clamped to the rows and cells that exist, so a whole-column reference
        // visits only used cells.
        row2 = Math.min(row2, sheet.getRow2());
        for (int r = row1; r <= row2; r++) {
            SheetRow row = sheet.getRow(r);
            if (row == null)
                continue;
            int last = Math.min(col2, row.getLastCol());
            for (int c = col1; c <= last; c++) {
                Cell cell = row.getCell(c);
                if (cell != null && cell.m_formula != null)
                    touch(cell);
            }
        }
    }

    //////////////////////////////////////////////////////////////////
    // Runs the tokens of f on a stack of its own; returns the entry holding the result.
    private Operand run (CompiledFormula f) {
        // The stack has f.m_nStack entries plus 4 spare. push has no bounds check and relies on
        // this size.
        int size = f.m_nStack + 4;
        // There is one frame per nesting depth, kept for reuse. A nested run for a name or a cell
        // being calculated gets the next frame, so it never overwrites the operands of the outer
        // formula.
        if (m_frames.size() <= m_nDepth)
            m_frames.add(new Frame());
        Frame frame = m_frames.get(m_nDepth);
        if (frame.m_vals == null || frame.m_vals.length < size) {
            Operand vals[] = new Operand[ size ];
            for (int i = size; --i >= 0; ) {
                vals[ i ] = new Operand();
                vals[ i ].m_next = i + 1 < size ? vals[ i + 1 ] : null;
            }
            frame.m_vals = vals;
        }
        Frame outer = m_val;
        int curp = m_nCurp;
        m_val = frame;
        m_nDepth++;
        try {
            frame.m_nVal = -1;
            for (FormulaToken t = f.m_firstToken; t != null; t = t.m_next)
                step(t);
            // With no tokens the stack stays empty (m_nVal is -1), and entry 0 is set to empty as
            // the result.
            Operand result = frame.m_vals[ Math.max(frame.m_nVal, 0) ];
            if (frame.m_nVal < 0)
                result.copy(EMPTY);
            return result;
        } finally {
            m_nDepth--;
            m_val = outer;
            // m_nCurp is restored as well, since a function's arguments may call a name or
            // calculate a cell that runs another formula.
            m_nCurp = curp;
        }
    }

    private Operand push () {
        return m_val.m_vals[ ++m_val.m_nVal ];
    }

    //////////////////////////////////////////////////////////////////
    private void step (FormulaToken t) {
        Operand vals[] = m_val.m_vals;
        short token = t.getBaseToken();
        Operand v;
        switch (token) {
            case 3: case 4: case 5: case 6: case 7: case 8:
            case 9: case 10: case 11: case 12: case 13: case 14:
                binary(token);
                return;
            case 15:
            case 16:
            case 17:
                reference(token);
                return;
            case 18:
            case 19:
            case 20:
                unary(token);
                return;
            case 21:    // parentheses
            case 25:    // attributes of IF and CHOOSE; all arguments are on the stack
                return;
            case 22:    // missing argument
                push().copy(EMPTY);
                return;
            case 23:
            case 28:
            case 29:
            case 31:
                push().copy(t.m_value);
                return;
            case 32:
                push().setArray(t.m_array);
                return;
            case 33: {
                FunctionDescriptor func = FunctionDescriptor.m_funcs[ t.m_funcNum ];
                // A fixed-arity function takes its m_nMinArgs arguments from the top of the stack.
                // Example: with the top at 4 and two arguments, they are entries 3 and 4, and the
                // result goes to 3.
                int curp = m_val.m_nVal - func.m_nMinArgs + 1;
                callFunction(func, func.m_nMinArgs, curp, false);
                v = vals[ curp ];
                break;
            }
            case 34: {
                FunctionDescriptor func = FunctionDescriptor.m_funcs[ t.m_funcNum ];
                int base = m_val.m_nVal - t.m_argCount + 1;
                // An unknown function still drops its arguments, leaving one entry that holds the
                // error.
                if (func == null) {
                    m_val.m_nVal = base;
                    vals[ base ].setError((short) 5);
                } else
                    callFunction(func, t.m_argCount, base, true);
                v = vals[ base ];
                break;
            }
            case 35:
                v = push();
                name(((NameToken) t).m_name, v);
                break;
            case 57:
                v = push();
                name(((ExternalNameToken) t).m_name, v);
                break;
            case 36:
            case 37:
                v = push();
                if (m_sheet == null)
                    v.setError((short) 4);
                else
                    v.setArea(m_sheet, t.getRow1(m_iRelativeRowOffset), t.getCol1(m_iRelativeColOffset),
                              token == 36 ? t.getRow1(m_iRelativeRowOffset) : t.getRow2(m_iRelativeRowOffset),
                              token == 36 ? t.getCol1(m_iRelativeColOffset) : t.getCol2(m_iRelativeColOffset));
                break;
            case 58:
            case 59: {
                v = push();
                SheetRef ref = t.m_sheetRef;
                R.Book book = ref.m_book != null ? ref.m_book.m_openBook : null;
                Sheet s1 = book != null && ref.m_firstSheet >= 0 ? book.getSheetImpl(ref.m_firstSheet) : null;
                Sheet s2 = book != null && ref.m_lastSheet >= 0 ? book.getSheetImpl(ref.m_lastSheet) : null;
                if (s1 == null || s2 == null) {
                    v.setError((short) 4);
                    break;
                }
                int row1 = t.getRow1(m_iRelativeRowOffset), col1 = t.getCol1(m_iRelativeColOffset);
                int row2 = token == 58 ? row1 : t.getRow2(m_iRelativeRowOffset);
                int col2 = token == 58 ? col1 : t.getCol2(m_iRelativeColOffset);
                // A reference within one sheet becomes a plain area. One spanning sheets becomes a
                // 3D area.
                if (s1 == s2)
                    v.setArea(s1, row1, col1, row2, col2);
                else
                    v.setArea3d(s1, s2, row1, col1, row2, col2);
                break;
            }
            case 60:    // reference to a deleted or unknown sheet
                push().setError((short) 4);
                return;
            default:    // operands of external tokens are not known here
                push().setError((short) 5);
                return;
        }
        // Formula cells that the reference covers are calculated before anything reads values from
        // it, including the array conversion below.
        ensureCalculated(v);
        // An operand of the array class gives the values of its cells, in an array formula one of
        // the value class too. Other references of the value class stay references until a value is
        // read from them, as operands of a reference operator can be of that class.
        boolean array = (t.m_eToken & 0x60) == 0x60
            || (t.m_eToken & 0x60) == 0x40 && m_calcCell != null && m_calcCell.m_arrayArea != null;
        if (array && (v.isCell() || v.isArea()))
            v.checkRWArray();
    }

    // the value of a defined name: its formula evaluated where the name is used
    private void name (R.DefinedName name, Operand v) {
        R.ParsedFormula f = name != null ? name.getFormula() : null;
        // Depth is capped at 32 so that a name whose formula uses itself ends in an error rather
        // than overflowing the stack.
        if (f == null || m_nDepth > 32) {
            v.setError((short) 5);
            return;
        }
        v.copy(run((CompiledFormula) f));
    }

    //////////////////////////////////////////////////////////////////
    // Calls func with the arity arguments from stack entry base on; the result is left there.
    void callFunction (FunctionDescriptor func, int arity, int base, boolean varArity) {
        int curp = m_nCurp;
        // The stack top is set to the last argument while the function runs. Afterwards the top is
        // base, which holds the result.
        m_val.m_nVal = base + arity - 1;
        if (varArity) {
            func.evaluate(this, m_val.m_vals, base, arity);
        } else {
            m_nCurp = base;
            func.evaluate(this, m_val.m_vals, base);
        }
        m_nCurp = curp;
        m_val.m_nVal = base;
    }

    Operand getCurVal () {
        return m_val.m_vals[ m_val.m_nVal ];
    }

    Operand getPreDecVal () {
        return m_val.m_vals[ --m_val.m_nVal ];
    }

    // the top entry as text, or null when it is not one (the entry then holds the error)
    Operand getText () {
        Operand v = m_val.m_vals[ m_val.m_nVal ];
        return v.checkText(this) ? v : null;
    }

    // the two entries from curp on are numbers
    boolean checkNumbers (int curp) {
        return m_val.m_vals[ curp ].checkNumber(this) && m_val.m_vals[ curp + 1 ].checkNumber(this);
    }

    // failure of the fixed-arity function being called, with n arguments
    void setCallError (int n) {
        setArgError(n, m_nCurp);
    }

    // The first error among the n entries from base on becomes the result; #VALUE! without one.
    void setArgError (int n, int base) {
        Operand vals[] = m_val.m_vals;
        for (int i = base; i < base + n; i++) {
            if (vals[ i ].isError()) {
                if (i != base)
                    vals[ base ].copy(vals[ i ]);
                return;
            }
        }
        vals[ base ].setError((short) 3);
    }

    // the n entries from base on are made text; on failure the result is the error
    boolean checkTexts (int n, int base) {
        Operand vals[] = m_val.m_vals;
        for (int i = base; i < base + n; i++) {
            if (!vals[ i ].checkText(this)) {
                setArgError(n, base);
                return false;
            }
        }
        return true;
    }

    //////////////////////////////////////////////////////////////////
    void power () {
        binary(7);
    }

    // the operator op on the two top entries
    private void binary (int op) {
        Operand b = m_val.m_vals[ m_val.m_nVal ];
        Operand a = m_val.m_vals[ --m_val.m_nVal ];
        if (!a.isEitherArray())
            a.checkValue(this);
        if (!b.isEitherArray())
            b.checkValue(this);
        if (!a.isEitherArray() && !b.isEitherArray()) {
            operate(op, a, b, a);
            return;
        }
        // element by element; a single row or column is repeated, other missing elements are #N/A
        ArrayValue ea = a.isEitherArray() ? a.getEitherArray() : null;
        ArrayValue eb = b.isEitherArray() ? b.getEitherArray() : null;
        int ra = ea != null ? ea.getRowCount() : 1, ca = ea != null ? ea.getColCount() : 1;
        int rb = eb != null ? eb.getRowCount() : 1, cb = eb != null ? eb.getColCount() : 1;
        // The result is built apart from a, because a's own array is still being read element by
        // element.
        ArrayValue result = new ArrayValue();
        result.setSize(Math.max(ra, rb), Math.max(ca, cb));
        for (int r = 0; r < result.getRowCount(); r++) {
            for (int c = 0; c < result.getColCount(); c++) {
                CellValue out = result.getValue(r, c);
                if (r >= ra && ra != 1 || c >= ca && ca != 1 || r >= rb && rb != 1 || c >= cb && cb != 1) {
                    out.setError((short) 7);
                    continue;
                }
                CellValue va = ea != null ? ea.getValue(ra == 1 ? 0 : r, ca == 1 ? 0 : c) : a;
                CellValue vb = eb != null ? eb.getValue(rb == 1 ? 0 : r, cb == 1 ? 0 : c) : b;
                operate(op, va, vb, out);
            }
        }
        // The result replaces the lower operand a, which is the new stack top after the decrement
        // above.
        a.makeRWArray(0, 0).copy(result);
    }

    // op on the values a and b, into out (which may be a)
    private void operate (int op, CellValue a, CellValue b, CellValue out) {
        if (a.isError()) {
            out.copy(a);
            return;
        }
        if (b.isError()) {
            out.copy(b);
            return;
        }
        if (op == 8) {  // &
            TextBuffer text = m_cmpBuf1;
            text.clear();
            appendText(a, text);
            appendText(b, text);
            out.makeEmptyText(text.m_nLength).append(text);
            return;
        }
        if (op >= 9) {  // comparisons
            int cmp = compare(a, b);
            boolean res;
            switch (op) {
                case 9:     res = cmp < 0; break;
                case 10:    res = cmp <= 0; break;
                case 11:    res = cmp == 0; break;
                case 12:    res = cmp >= 0; break;
                case 13:    res = cmp > 0; break;
                default:    res = cmp != 0; break;
            }
            out.setValue(res);
            return;
        }
        double x = toNumber(a), y = toNumber(b);
        if (Double.isNaN(x) || Double.isNaN(y)) {
            out.setError((short) 3);
            return;
        }
        double res;
        switch (op) {
            case 3:     res = x + y; break;
            case 4:     res = x - y; break;
            case 5:     res = x * y; break;
            case 6:
                if (y == 0) {
                    out.setError((short) 2);
                    return;
                }
                res = x / y;
                break;
            default:
                // 0^0 and roots of negative numbers have no value
                if (x == 0 && y == 0) {
                    out.setError((short) 6);
                    return;
                }
                if (x == 0 && y < 0) {
                    out.setError((short) 2);
                    return;
                }
                res = Math.pow(x, y);
                break;
        }
        if (Double.isNaN(res) || Double.isInfinite(res))
            out.setError((short) 6);
        else
            out.setValue(res);
    }

    private void unary (int op) {
        Operand a = m_val.m_vals[ m_val.m_nVal ];
        if (a.isEitherArray()) {
            ArrayValue ea = a.getEitherArray();
            ArrayValue result = new ArrayValue();
            result.setSize(ea.getRowCount(), ea.getColCount());
            for (int r = 0; r < ea.getRowCount(); r++)
                for (int c = 0; c < ea.getColCount(); c++)
                    negate(op, ea.getValue(r, c), result.getValue(r, c));
            a.makeRWArray(0, 0).copy(result);
            return;
        }
        a.checkValue(this);
        negate(op, a, a);
    }

    private void negate (int op, CellValue a, CellValue out) {
        // Operator 18 leaves its operand unchanged. Operator 19 negates, and the remaining one
        // divides by 100, so 50 becomes 0.5.
        if (op == 18 || a.isError()) {
            out.copy(a);
            return;
        }
        double x = toNumber(a);
        if (Double.isNaN(x))
            out.setError((short) 3);
        else
            out.setValue(op == 19 ? -x : x / 100);
    }

    //////////////////////////////////////////////////////////////////
    // range (17), union (16) and intersection (15) of two references on one sheet
    private void reference (int op) {
        Operand b = m_val.m_vals[ m_val.m_nVal ];
        Operand a = m_val.m_vals[ --m_val.m_nVal ];
        if (a.isError())
            return;
        if (b.isError()) {
            a.copy(b);
            return;
        }
        Region ra = m_rgn1, rb = m_rgn2;
        // Both operands must resolve to regions on the same sheet, and neither may be a 3D area.
        if (!a.getRegion(ra) || !b.getRegion(rb) || a.isArea3d() || b.isArea3d() || ra.m_sheet != rb.m_sheet) {
            a.setError((short) 3);
            return;
        }
        switch (op) {
            case 17: {
                // Range: the box bounding every area of both operands. Example: A1 and C3:D4 give
                // A1:D4.
                CellRange box = m_workArea;
                box.copy(ra.getArea(0));
                for (int i = 0; i < 2; i++) {
                    Region rgn = i == 0 ? ra : rb;
                    for (int j = 0; j < rgn.getAreaCount(); j++) {
                        CellRange k = rgn.getArea(j);
                        box.set(Math.min(box.getRow1(), k.getRow1()), Math.min(box.getCol1(), k.getCol1()),
                                Math.max(box.getRow2(), k.getRow2()), Math.max(box.getCol2(), k.getCol2()));
                    }
                }
                a.setArea(ra.m_sheet, box.getRow1(), box.getCol1(), box.getRow2(), box.getCol2());
                break;
            }
            case 16:
                // Union only appends the areas of b to those of a.
                for (int j = 0; j < rb.getAreaCount(); j++)
                    ra.add(rb.getArea(j));
                a.setRegion(ra);
                break;
            default: {
                Region out = m_workRegion;
                out.clear();
                out.m_sheet = ra.m_sheet;
                // Intersection is taken area by area. A pair that does not overlap adds nothing.
                for (int i = 0; i < ra.getAreaCount(); i++) {
                    for (int j = 0; j < rb.getAreaCount(); j++) {
                        CellRange x = ra.getArea(i), y = rb.getArea(j);
                        int row1 = Math.max(x.getRow1(), y.getRow1()), col1 = Math.max(x.getCol1(), y.getCol1());
                        int row2 = Math.min(x.getRow2(), y.getRow2()), col2 = Math.min(x.getCol2(), y.getCol2());
                        if (row1 <= row2 && col1 <= col2)
                            out.add(row1, col1, row2, col2);
                    }
                }
                if (out.getAreaCount() == 0)
                    a.setError((short) 1);  // #NULL!
                else
                    a.setRegion(out);
                break;
            }
        }
        // The new reference may cover formula cells that neither operand covered, so these are
        // calculated too.
        ensureCalculated(a);
    }

    //////////////////////////////////////////////////////////////////
    // a value as a number: a logical is 1 or 0, empty 0, text read as a number; NaN if it isn't one
    private static double toNumber (CellValue v) {
        if (v.isNumber())
            return v.m_nNumber;
        if (v.isLogical())
            return v.m_nNumber != 0 ? 1 : 0;
        if (v.isText())
            return parseNumber(v.m_text);
        if (v.isEmpty())
            return 0;
        return Double.NaN;
    }

    // text such as " 12.5", "-3E2" or "50%" as a number; NaN when it is not one
    static double parseNumber (TextBuffer text) {
        String s = text.toString().trim();
        double scale = 1;
        // A trailing % divides the number by 100: "50%" gives 0.5.
        if (s.endsWith("%")) {
            scale = 100;
            s = s.substring(0, s.length() - 1).trim();
        }
        // Only plain decimal forms are accepted, so text such as "1,000" or "0x10" gives NaN.
        if (!s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?"))
            return Double.NaN;
        double v = Double.parseDouble(s) / scale;
        // Text that overflows a double, such as "1E999", is not a number.
        return Double.isInfinite(v) ? Double.NaN : v;
    }

    // the number as general text, with the locale's decimal separator
    void appendNumber (double value, TextBuffer out) {
        m_digits.appendDoubleToBuf(value, out, m_calcEngine.m_group.getBasicLocaleInfo().m_ctDecimalSeparator);
    }

    private void appendText (CellValue v, TextBuffer out) {
        if (v.isText())
            out.append(v.m_text);
        else if (v.isNumber())
            appendNumber(v.m_nNumber, out);
        else if (v.isLogical())
            out.append(v.m_nNumber != 0 ? "TRUE" : "FALSE");
    }

    // Numbers sort before text and text before logicals; text compares without case. An empty value
    // is 0, "" or FALSE, after the other value.
    int compare (CellValue a, CellValue b) {
        // Each side's kind is taken with the other side in view. Example: an empty value against
        // "abc" compares as "" against "abc". Against TRUE it compares as 0 against 1.
        int ka = kind(a, b), kb = kind(b, a);
        if (ka != kb)
            return ka < kb ? -1 : 1;
        if (ka == 1) {
            TextBuffer x = m_cmpBuf1, y = m_cmpBuf2;
            x.clear();
            y.clear();
            appendText(a, x);
            appendText(b, y);
            // The result is reduced to -1, 0 or 1, the range compare always returns.
            int cmp = x.toString().compareToIgnoreCase(y.toString());
            return cmp < 0 ? -1 : cmp > 0 ? 1 : 0;
        }
        double x = toNumber(a), y = toNumber(b);
        return x < y ? -1 : x > y ? 1 : 0;
    }

    // 0 number, 1 text, 2 logical; empty takes the kind of other
    private static int kind (CellValue v, CellValue other) {
        // Two empty values both count as numbers and compare equal as 0.
        if (v.isEmpty())
            return other.isEmpty() ? 0 : kind(other, v);
        return v.isText() ? 1 : v.isLogical() ? 2 : 0;
    }
}
