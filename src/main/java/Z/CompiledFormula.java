package Z;

/// compiled formula: its tokens in postfix order.
public class CompiledFormula implements R.ParsedFormula {
    public FormulaToken m_firstToken;
    // largest number of operands on the evaluation stack
    public int m_nStack;
    // to be calculated on every recalculation
    public boolean m_bVolatile;
    // the cells of an array formula, null for a formula of one cell
    public R.CellRange m_arrayRange;

    CompiledFormula () {
    }

    /**
     * Only the first token is read. The result is the first sheet of its 3-D reference, or null
     * when that token has no sheet reference or its book is not open.
     */
    public R.Sheet get3dSheet () {
        FormulaToken tk = m_firstToken;
        if (tk == null || !tk.isReference() || tk.m_sheetRef == null || tk.m_sheetRef.m_book.m_openBook == null)
            return null;
        return tk.m_sheetRef.m_book.m_openBook.getSheet(tk.m_sheetRef.m_firstSheet);
    }

    /**
     * Only the first token is read, with relative parts taken at cell (0, 0). A one-cell reference
     * gives a one-cell range, and on false the range is left as it was.
     */
    public boolean getRange (R.CellRange range) {
        FormulaToken tk = m_firstToken;
        if (tk == null || !(tk.isRefToken() || tk.isAreaToken()))
            return false;
        if (tk.isAreaToken())
            range.set(tk.getRow1(0), tk.getCol1(0), tk.getRow2(0), tk.getCol2(0));
        else
            range.set(tk.getRow1(0), tk.getCol1(0), tk.getRow1(0), tk.getCol1(0));
        return true;
    }

    //////////////////////////////////////////////////////////////////
    // The tokens are copied; relative parts are offsets, so they move with the copy. Sheet
    // references are remade in the destination book's engine when it is another engine.
    public R.ParsedFormula clone (R.CopyInfo ci) {
        CompiledFormula f = new CompiledFormula();
        f.m_nStack = m_nStack;
        f.m_bVolatile = m_bVolatile;
        // Sheet references are remade only for a copy between engines. Otherwise the copies share
        // the source's SheetRef objects.
        FormulaEngine engine = ci != null && ci.isCopyBetweenCalcEngines() ? ci.getDstBook().getCalcEngine() : null;
        FormulaToken last = null;
        for (FormulaToken tk = m_firstToken; tk != null; tk = tk.m_next) {
            FormulaToken c = tk.copy();
            SheetRef ref = tk.m_sheetRef;
            // A closed book is found or made again by name in the destination engine, keeping its
            // add-in flag.
            if (engine != null && ref != null)
                c.m_sheetRef = ref.m_book.m_openBook != null ? engine.getSheetRef(ref.m_book.m_openBook, ref.m_firstSheet, ref.m_lastSheet, ci.getDstBook())
                    : engine.getSheetRef(engine.makeSupBook(null, ref.m_book.m_bAddin, ref.m_book.m_name, ci.getDstBook()), ref.m_firstSheet, ref.m_lastSheet);
            // a copied sheet's own names and charts refer to the copy where they refer to the source sheet
            if (ref != null && ci != null && ci.isLocalName() && ref.m_book.m_openBook == ci.getSrcBook() && ref.m_firstSheet == ci.getSrcSheet().getSheetNumber() && ref.m_lastSheet == ref.m_firstSheet)
                c.m_sheetRef = ((FormulaEngine) ci.getDstBook().getCalcEngine()).getSheetRef(ci.getDstBook(), ci.getDstSheet().getSheetNumber(), ci.getDstSheet().getSheetNumber(), ci.getDstBook());
            // a name of the source sheet is the destination sheet's name of that name, where it has one
            R.DefinedName dn = c instanceof NameToken && ci != null && ci.getSrcSheet() != null ? ((NameToken) c).m_name : null;
            if (dn != null && dn.m_sheet == ci.getSrcSheet() && ci.getDstBook().findDefinedName(dn.getName(), ci.getDstSheet()) != null)
                ((NameToken) c).m_name = ci.getDstBook().findDefinedName(dn.getName(), ci.getDstSheet());
            // Appending at last keeps the source's postfix order.
            if (last == null)
                f.m_firstToken = c;
            else
                last.m_next = c;
            last = c;
        }
        return f;
    }

    //////////////////////////////////////////////////////////////////
    // A formula of a single number, text, boolean or error constant.
    public boolean isConstant () {
        // These codes are the ones putTokenValue makes: 31 for a number, 23 for text, 29 for a
        // boolean, and 28 for any other value.
        if (m_firstToken == null || m_firstToken.m_next != null)
            return false;
        switch (m_firstToken.m_eToken) {
            case 23:
            case 28:
            case 29:
            case 31:
                return true;
        }
        return false;
    }

    public void setArrayRange (R.CalcEngine engine, int row1, int col1, int row2, int col2) {
        m_arrayRange = new R.CellRange(row1, col1, row2, col2);
    }
}
