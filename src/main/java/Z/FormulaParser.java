/*
 * Compiles locale-specific formula text into a token list through a FormulaBuilder and, when the
 * low flag bits ask for it, reduces the result to a reference formula. parse resets per-call state
 * and picks separators, then drives a precedence-climbing descent: parseLevel handles operator
 * levels 9 down to 0, parseToken emits one operand, and parseFunction walks argument lists. All
 * three are fed by nextToken, which scans one token. nextToken and its helpers leave results in
 * shared fields (tokenType, valueHolder, refBounds, sheetRef, definedName, opToken, currentFunc).
 * Each result must be consumed before the next nextToken call overwrites it. adjustTokenType moves
 * each scanned token between the reference, value and array classes according to the argument
 * context.
 */
package Z;

import BI.CellValue;
import BI.ArrayValue;
import BI.LocaleInfo;
import BI.ValueFormat;
import BI.WeightTable;
import BI.StringParser;
import BI.WeightedName;

import R.IndexedWords;
import R.InvalidArgumentException;
import R.Sheet;
import R.CellRange;
import R.DefinedName;

import com.mirafen.CellException;

/// class to parse a language-specific grammar.
class FormulaParser extends FormulaLocation {
    // flags
    int flags;
    /**
     * Set from flag 0x4000 and passed to builder.startTokens; while set, adjustTokenType skips its
     * inBody branch and uses the argument-context rules instead.
     */
    boolean inArray;
    boolean allowNames;
    /**
     * Set from flag 0x2000; it chooses the starting prevType (64 when set, 32 otherwise) and the
     * starting argState (0 or 1).
     */
    boolean inBody;
    /**
     * Set from flag 0x100000; makes parseRange attach the current sheet to a reference written
     * without one, so it becomes a sheet-qualified token.
     */
    boolean formulaMode;
    /**
     * Set from flag 0x10000; makes parseDefinedName qualify an unqualified name with the current
     * sheet's reference.
     */
    boolean atEnd;
    /**
     * Set from flag 0x200000; when set, parseRange keeps addresses as written and every relative
     * flag passed to the builder is false.
     */
    boolean absoluteRefs;
    boolean allowHash;
    /**
     * Class expected of the next operand (32, 64 or 96); parseFunction sets it from each
     * argument's type and restores the saved value when the call ends.
     */
    short prevType;
    boolean prevSpace;
    /**
     * Kind of the last scanned token: parser codes from 16385 upward, or an operand code whose
     * 0x60 bits carry its class.
     */
    short tokenType;
    /**
     * Count of open function calls since the last plain parenthesis; while nonzero, nextToken
     * reads the list separator as an argument separator (16387).
     */
    int parenDepth;
    /**
     * Operator matched by the last scan; meaningful only while tokenType is 16388.
     */
    FormulaOperator opToken;
    /**
     * Function whose token was just scanned; nested calls overwrite it, so parseFunction puts its
     * own descriptor back when it returns.
     */
    FunctionDescriptor currentFunc;
    /**
     * First and last sheet index of a sheet-qualified reference, swapped into order by
     * parseSheetRef; -1 marks a book named without a matching sheet, -2 a whole cached book.
     */
    int sheetStart;
    int sheetEnd;
    /**
     * Code from the first fail call since parse began; later failures do not replace it.
     */
    short errorCode;
    SheetRef sheetRef;
    /**
     * Format index reported through parse's formatOut; -1 until a referenced cell or a function
     * supplies one.
     */
    short formatIndex;
    /**
     * Set once tryCellFormat or applyFormat yields a non-negative format index; it stops
     * tryCellFormat from replacing that format.
     */
    boolean foundName;
    DefinedName definedName;
    /**
     * Name entry made in another book's name list for ExternalNameToken; null when the name
     * belongs to this book.
     */
    ExternalName pendingName;
    ExternalOperandToken nameRef;
    /**
     * Scratch rectangle: parseRange writes scanned addresses here, and finishParse reuses it for
     * the evaluated result's area.
     */
    CellRange refBounds;
    /**
     * Parser's own copy of the input; its m_nNext is the scan position, which failed scans
     * restore.
     */
    StringParser tokens;
    WeightTable charTable;
    BI.TextBuffer textBuf;
    /**
     * Holds the constant nextToken scanned (number, string, boolean or error) until parseToken
     * hands it to the builder or array.
     */
    CellValue valueHolder;
    R.A1RefReader refReader;
    FormulaEngine engine;
    FormulaBuilder builder;
    LocaleInfo locale;
    FunctionNames grammar;
    BI.Separator listSep;
    /**
     * Separates columns inside array constants; for internal locales it is the same ',' Separator
     * object as listSep.
     */
    BI.Separator unionSep;
    /**
     * Separates rows inside array constants (';' for internal locales).
     */
    BI.Separator rowSep;
    /**
     * Characters matchOperator compares for the operator whose m_eOpToken is 16, in place of that
     * operator's own text.
     */
    char listSepChars[];
    /**
     * Class of the last complete operand or operator result: 32 references, 64 values, 96 array
     * constants; parseFunction tests it for arguments that need a reference.
     */
    int lastTokenId;
    /**
     * When non-null, parseName, parseRange and parseDefinedName are skipped, words are looked up
     * through getNextIndexToken, and array constants and functions flagged m_bNoExternal fail with
     * code 18.
     */
    IndexedWords externalTokens;
    /**
     * Argument context for adjustTokenType. parse starts it at 0 in a body and 1 otherwise;
     * aggregate arguments set 1, and any nonzero state becomes 2 for a nested argument or an
     * operator operand.
     */
    int argState;
    /**
     * Read by adjustTokenType when a function token is met outside the body rules; parseFunction
     * recomputes it per argument and restores it after.
     */
    boolean inArgs;
    FormulaParser parent;
    /**
     * True only in lenient mode; an unterminated string then ends at end of input instead of
     * failing.
     */
    boolean allowUnterminated;

    //////////////////////////////////////////////////////////////////
    FormulaParser (FormulaEngine engine) {
        // The StringParser is built from the engine's group and its weight table is shared as
        // charTable, so character tests use the same weights the scan reads.
        this.engine = engine;
        refBounds = new CellRange();
        tokens = new StringParser(this.engine.m_group);
        charTable = tokens.m_wt;
        textBuf = new BI.TextBuffer();
        valueHolder = new CellValue();
        refReader = new R.A1RefReader();
    }

    //////////////////////////////////////////////////////////////////
    void fail (short code) throws InvalidArgumentException {
        // Keeps only the first code since parse reset errorCode; the exception always carries
        // eBadFormula, so the detailed reason lives only in errorCode.
        if (errorCode == 0)
            errorCode = code;
        throw new InvalidArgumentException (InvalidArgumentException.eBadFormula);
    }

    //////////////////////////////////////////////////////////////////
    void emit (FormulaOperator op) {
        // Operators are emitted after their operands, giving the builder postfix order.
        builder.putOperator(op, nullFlag());
    }

    //////////////////////////////////////////////////////////////////
    // Parse the formula text into tokens.
    //  formatOut:   if given, receives the format index found
    // Throws InvalidArgumentException on error.
    //////////////////////////////////////////////////////////////////
    CompiledFormula parse (StringParser tokens, int flags, short[] formatOut, LocaleInfo locale)
        throws InvalidArgumentException {
        // The value -12288 selects lenient mode. Negated it becomes 12288 (0x3000), so bits 0x2000
        // and 0x1000 turn on inBody and allowNames, and unterminated strings are accepted.
        boolean lenient = (flags == -12288);
        if (lenient) {
            flags = -flags;
            allowUnterminated = true;
        } else
            allowUnterminated = false;
        this.flags = flags;
        // The builder is borrowed from the engine for this parse only; the finally block or
        // finishParse gives it back.
        builder = engine._getFormulaBuilder();

        try {
            // Per-call state is reset here so nothing from an earlier parse on this object carries
            // into the new one.
            formatIndex = -1;
            foundName = false;
            inArray = (flags & 0x4000) != 0;
            builder.startTokens(inArray);
            errorCode = 0;
            // Scanning works on the parser's own StringParser, so moving m_nNext never disturbs
            // the caller's object.
            this.tokens.copy(tokens);
            inBody = (flags & 0x2000) != 0;
            formulaMode = (flags & 0x100000) != 0;
            absoluteRefs = (flags & 0x200000) != 0;
            atEnd = (flags & 0x10000) != 0;
            // Top-level operands start in the value class (64) inside a body and in the reference
            // class (32) otherwise.
            prevType = inBody ? (short) 64 : (short) 32;
            allowNames = (flags & 0x1000) != 0;
            prevSpace = false;
            allowHash = (flags & 0x40000) != 0;
            inArgs = !inBody;
            argState = inBody ? 0 : 1;
            this.locale = locale;
            // Real locales supply their own list and array separators; internal locales fall back
            // to ',' for list and array columns and ';' for array rows.
            if (!BI.LocaleIds.isAnyInternalLocale(this.locale.m_lcidFormat)) {
                listSep = this.locale.m_ctListSeparator;
                listSepChars = this.locale.m_listSepAsArray;
                unionSep = this.locale.m_ctArrayColSeparator;
                rowSep = this.locale.m_ctArrayRowSeparator;
            } else {
                listSep = unionSep = new BI.Separator(engine.m_group, this.locale.m_lcidUI, ',');
                rowSep = new BI.Separator(engine.m_group, this.locale.m_lcidUI, ';');
                listSepChars = new char[ 1 ];
                listSepChars[ 0 ] = ',';
            }
            // Built-in and locale function names come from the UI locale, while numbers use the
            // locale's decimal separator.
            grammar = FunctionNames.getFuncLists(engine.m_group, this.locale.m_lcidUI);

            parenDepth = 0;
            // nextToken returns false on empty input, so empty text skips parsing and reaches the
            // exception below.
            if (nextToken((short) 0)) {
                parseLevel(9);
                // parseLevel returns at the first token no level accepts; only end of input counts
                // as success, so a stray ')' or separator leaves another tokenType and the parse
                // throws.
                if (tokenType == 16393) {   // end of input
                    // Flag 0x8000 marks the compiled formula volatile through the builder.
                    if ((flags & 0x8000) != 0)
                        builder.setVolatile();
                    return finishParse();
                }
            }
        } finally {
            // Runs on success and failure alike: the builder returns to the engine unless
            // finishParse already released it, and formatOut gets the format index even when the
            // parse throws.
            if (builder != null)
                engine.release(builder);
            builder = null;
            if (formatOut != null)
                formatOut[0] = formatIndex;
        }
        throw new InvalidArgumentException (InvalidArgumentException.eBadFormula);
    }

    //////////////////////////////////////////////////////////////////
    private CompiledFormula finishParse () throws InvalidArgumentException {

        // Tokens are finished before any evaluation, since evaluate works on the compiled formula.
        CompiledFormula f = builder.finishTokens();

        // if no value form is requested, return the tokens
        if ((flags & 0x7ff) == 0)
            return f;

        // return the tokens unchanged when they already have a requested form
    check: {
            // Flag 0x800 turns off the name-chain shortcut, sending such formulas to evaluation
            // and conversion below.
            if (f.m_firstToken.isNameToken() &&
                (flags & 0x800) == 0)
            {
                FormulaToken next;
                // Accepts a first name followed by name and operator-16 pairs, e.g. N1 N2 [16] N3
                // [16]; token 16 is the operator matchOperator matches with the list-separator
                // characters. Any other shape leaves the check block.
                for (FormulaToken qtk = f.m_firstToken.m_next; qtk != null; qtk = next.m_next) {
                    if (!qtk.isNameToken())
                        break check;
                    next = qtk.m_next;
                    if (next == null || next.m_eToken != 16)
                        break check;
                }
                // The names are evaluated only to learn the result kind; when the kind is
                // accepted, the unevaluated tokens are returned.
                Operand v = (Operand) engine.evaluate(f, m_sheet, getRow(), getCol(), false);
                if (v.isCell()) {
                    // Mask 7 accepts single cells, 6 accepts areas, 4 accepts regions; the same
                    // masks are used after evaluation below.
                    if ((flags & 7) != 0)
                        return f;
                } else if (v.isArea() || v.isArea3d()) {
                    if ((flags & 6) != 0)
                        return f;
                } else if (v.isRegion() && (flags & 4) != 0) {
                    return f;
                }
            } else if (f.m_firstToken.m_next == null) {
                if (f.m_firstToken.isReference()) {
                    if (f.m_firstToken.isRefToken()) {
                        if ((flags & 7) != 0)
                            return f;
                    } else if (f.m_firstToken.isAreaToken()) {
                        if ((flags & 6) != 0)
                            return f;
                    } else if ((f.m_firstToken.getBaseToken()) == 32) {
                        if ((flags & 0x10) != 0)
                            return f;
                    } else if (f.isConstant()) {
                        if ((flags & 8) != 0)
                            return f;
                    }
                }
            } else if (f.m_firstToken.isReference() && (flags & 4) != 0) {
                FormulaToken next;
                for (FormulaToken qtk = f.m_firstToken.m_next; qtk != null; qtk = next.m_next) {
                    if (!qtk.isReference())
                        break check;
                    next = qtk.m_next;
                    if (next == null || !next.isReference())
                        break check;
                }
                return f;
            }
        }

        // evaluate the formula to return the requested value
        engine.release(builder);
        builder = null;

        // The formula is evaluated at the parser's location and its result rebuilt as a plain area
        // or region formula.
        Operand v = (Operand) engine.evaluate(f, m_sheet, getRow(), getCol(), false);

        if (v.isCell()) {
            if ((flags & 7) != 0) {
                // refBounds is reused as scratch for the result's area before building the new
                // formula.
                v.getArea(refBounds);
                f = (CompiledFormula) engine.areaToFormula(v.getSheet(), m_book, refBounds);
            } else
                throw new InvalidArgumentException (BI.UnexpectedException.eGeneric);
        } else if (v.isArea() || v.isArea3d()) {
            if ((flags & 6) != 0) {
                v.getArea(refBounds);
                f = (CompiledFormula) engine.areaToFormula(v.getSheet(), m_book, refBounds);
            } else
                throw new InvalidArgumentException (BI.UnexpectedException.eGeneric);
        } else if (v.isRegion()) {
            if ((flags & 4) != 0) {
                f = (CompiledFormula) engine.regionToFormula(v.getSheet(), m_book, v.getRegion());
            } else
                throw new InvalidArgumentException (BI.UnexpectedException.eGeneric);
        } else
            throw new InvalidArgumentException (BI.UnexpectedException.eGeneric);

        return f;
    }

    //////////////////////////////////////////////////////////////////
    // Read the token after an operator; a closing paren or a list
    // separator there is an error.
    //////////////////////////////////////////////////////////////////
    void checkRefToken () throws InvalidArgumentException {
        // Scans in operand position; 16386 is ')' and 16387 the argument separator, and either
        // right after an operator means the operand is missing.
        nextToken((short) 0);
        if (tokenType == 16386 || tokenType == 16387)
            fail((short) 1);
    }

    //////////////////////////////////////////////////////////////////
    void parseLevel (int level) throws InvalidArgumentException {
        // Precedence climbing: level 9 binds loosest, level 0 reads one operand through
        // parseToken. A prefix operator of this level parses its operand at the same level, so
        // repeated prefix operators nest, and is emitted after that operand.
        if (tokenType == 16388 && level == opToken.m_nLevel && opToken.m_bPrefix) {
            FormulaOperator op = opToken;
            checkRefToken();
            parseLevel(level);
            emit(op);
            lastTokenId = !op.m_bReference ? 64 : 32;
        } else {
            // Each level first parses a full operand of the next tighter level.
            if (level > 0)
                parseLevel(level - 1);
            else {
                int was = argState;
                // Operands parsed below an operator move a nonzero argState to 2 while a zero
                // state stays 0; the previous value is restored afterwards.
                argState = argState != 0 ? 2 : 0;
                parseToken();
                argState = was;
            }
            // Binary operators of one level are handled in this loop, not by recursion, so a-b-c
            // emits a b - c -, which groups from the left.
            while (tokenType == 16388 && level == opToken.m_nLevel) {
                FormulaOperator op = opToken;
                // Postfix operators take no right operand. They are emitted at once and the scan
                // continues with spaces allowed.
                if (op.m_bPostfix) {
                    emit(op);
                    lastTokenId = !op.m_bReference ? 64 : 32;
                    nextToken((short) 1);
                } else {
                    int was = argState;
                    argState = argState != 0 ? 2 : 0;
                    checkRefToken();
                    if (level > 0)
                        parseLevel(level - 1);
                    else
                        parseToken();
                    argState = was;
                    // The operator follows its right operand, keeping postfix order, and its class
                    // becomes the last token class.
                    emit(op);
                    lastTokenId = !op.m_bReference ? 64 : 32;
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////
    int nullFlag () { return 0; }

    //////////////////////////////////////////////////////////////////
    // First time a reference is applied in a formula, note the reference's
    // cell's format.
    //////////////////////////////////////////////////////////////////
    void tryCellFormat (R.Sheet sheet) {
        // Only the first formatted reference counts. parseRange stored relative addresses as
        // offsets, so they are made absolute again: with row 10 and offset 0xFFFFB, (10 + 0xFFFFB)
        // & 0xfffff gives 5.
        if (sheet != null && !foundName) {
            int y = refReader.isRow1Relative() ? ((getRow() + refBounds.getRow1()) & 0xfffff) : refBounds.getRow1();
            int x = refReader.isCol1Relative() ? ((getCol() + refBounds.getCol1()) & 0x3fff) : refBounds.getCol1();
            R.Cell cell = sheet.getCell(y, x);
            if (cell != null) {
                ValueFormat valueFormat = cell.getValueFormat();
                // The cell's format is looked up in its book's format list; a negative index
                // leaves foundName false so a later reference may still supply one.
                formatIndex = (short) sheet.m_book.findValueFormat(valueFormat);
                foundName = formatIndex >= 0;
            }
        }
    }

    //////////////////////////////////////////////////////////////////
    void applyFormat () {
        // A function's default format applies only when no reference supplied a format first,
        // and later references keep it.
        if (currentFunc != null && formatIndex < 0) {
            // The function's own format index is used only when no reference supplied a format
            // first.
            formatIndex = currentFunc.m_nFormat;
            // Indexes 18 and 19 are replaced by the locale's preferred time format index, asked
            // for with false and true respectively.
            switch (formatIndex) {   // translate special index
                case 18:
                    formatIndex = m_book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(false);
                    break;
                case 19:
                    formatIndex = m_book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(true);
                    break;
            }
            foundName = formatIndex >= 0;
        }
    }

    //////////////////////////////////////////////////////////////////
    void parseToken () throws InvalidArgumentException {
        // Cleared only for ')' and the separator, which belong to the caller and must stay the
        // current token.
        boolean advance = true;
        // Parser tokens from 16385 upward are used as they are. Others are mapped through
        // getBaseToken(tokenType) first.
        switch (tokenType >= 16385 ? tokenType : getBaseToken(tokenType)) {
            // Constants scanned by nextToken (string 23, error 28, boolean 29, number 31) go to
            // the builder from valueHolder.
            case 23:
            case 28:
            case 29:
            case 31:
                builder.putTokenValue(valueHolder, nullFlag());
                lastTokenId = 64;
                break;
            // Function tokens take the function's default format first, then parse the argument
            // list with currentFunc.
            case 33:
            case 34:
                applyFormat();
                parseFunction();
                break;
            // Name tokens are built by emitRef from definedName, or from sheetRef and pendingName
            // when qualified.
            case 35:
                emitRef(false);
                lastTokenId = 32;
                break;
            case 36:
                // Relative flags come from how the address was written, unless absoluteRefs forces
                // all of them off.
                builder.putCellRef(refBounds.getRow1(), refBounds.getCol1(),
                                    !absoluteRefs && refReader.isRow1Relative(),
                                    !absoluteRefs && refReader.isCol1Relative(), tokenType, nullFlag());
                lastTokenId = 32;
                tryCellFormat(m_sheet);
                break;
            case 37:
                builder.putAreaRef(refBounds.getRow1(), refBounds.getCol1(), 
                                                 refBounds.getRow2(), refBounds.getCol2(), 
                                                 !absoluteRefs && refReader.isRow1Relative(), 
                                                 !absoluteRefs && refReader.isCol1Relative(), 
                                                 !absoluteRefs && refReader.isRow2Relative(), 
                                                 !absoluteRefs && refReader.isCol2Relative(), tokenType, nullFlag());
                lastTokenId = 32;
                tryCellFormat(m_sheet);
                break;
            case 57:
                emitRef(true);
                lastTokenId = 32;
                break;
            // Sheet-qualified cells carry sheetRef; a format is looked up only when the book is
            // open and sheetStart is a valid index, so the -1 and -2 markers skip it.
            case 58:
            case 60:
                builder.putCellRef(sheetRef, refBounds.getRow1(), refBounds.getCol1(), 
                                    !absoluteRefs && refReader.isRow1Relative(), 
                                    !absoluteRefs && refReader.isCol1Relative(), tokenType, nullFlag());
                lastTokenId = 32;
                if (sheetRef.m_book.m_openBook != null && (sheetStart >= 0 && sheetStart < sheetRef.m_book.m_openBook.getSheetCount()))
                    tryCellFormat(sheetRef.m_book.m_openBook.getSheetImpl(sheetStart));
                break;
            case 59:
                builder.putAreaRef(
                    sheetRef,
                    refBounds.getRow1(), refBounds.getCol1(),
                    refBounds.getRow2(), refBounds.getCol2(),
                    !absoluteRefs && refReader.isRow1Relative(),
                    !absoluteRefs && refReader.isCol1Relative(),
                    !absoluteRefs && refReader.isRow2Relative(),
                    !absoluteRefs && refReader.isCol2Relative(), tokenType,
                    nullFlag());
                lastTokenId = 32;
                if (sheetRef.m_book.m_openBook != null && sheetStart >= 0 && sheetStart < sheetRef.m_book.m_openBook.getSheetCount())
                    tryCellFormat(sheetRef.m_book.m_openBook.getSheetImpl(sheetStart));
                break;
            // External tokens record the index last matched by externalTokens.getNextIndexToken.
            case 2176:
                builder.putExternalOperand(tokenType, externalTokens.getCurrentIndex(), nullFlag());
                lastTokenId = 64;
                break;
            case 2464:
                builder.putOperandToken(nameRef, tokenType, nullFlag());
                lastTokenId = 32;
                break;
            // Only the class is recorded; nothing is emitted for this token kind.
            case 2688:
                lastTokenId = 64;
                break;
            case 16385: {   // '('
                // parenDepth is cleared inside plain parentheses, so a list separator there is
                // scanned as an operator by matchOperator instead of ending an argument; it is
                // restored after.
                int savedParenDepth = parenDepth;
                parenDepth = 0;
                nextToken((short) 0);
                // Empty parentheses fail with code 1, and a missing closing parenthesis with code
                // 2.
                if (tokenType == 16386)
                    fail((short) 1);
                parseLevel(9);
                if (tokenType != 16386)
                    fail((short) 2);
                builder.putParentheses();
                parenDepth = savedParenDepth;
                break;
            }
            case 16386:
            // An empty operand leaves ')' or the separator as current token for parseFunction,
            // which handles missing arguments.
            case 16387:
                advance = false;
                break;
            case 16392: {   // '{' array constant
                if (externalTokens != null) fail((short) 18);
                // row, col and rowLength track the element grid; the first row fixes the column
                // count all later rows must match.
                int row = 0, rowLength = 0, col = 0;
                ArrayValue arr = new ArrayValue();
            array:
                while (true) {
                    tokens.clipWhiteSpace();
                    // A leading '-' is allowed only before a number, whose value is negated after
                    // copying.
                    boolean minus = tokens.clipChar((short) '-');
                    nextToken((short) 0);
                    if (minus && tokenType != 31) fail((short) 1);
                    switch (tokenType) {
                        case 23:
                        case 28:
                        case 29:
                        case 31:
                            // The array grows on demand to cover the new element.
                            if (row >= arr.getRowCount() || col >= arr.getColCount())
                                arr.setSize(row + 1, col + 1);
                            arr.getValue(row, col).copy(valueHolder);
                            if (minus) arr.getValue(row, col).setValue(-valueHolder.m_nNumber);
                            ++col;
                            tokens.clipWhiteSpace();
                            // After each element comes a column separator, a row separator or '}'
                            // (weight 125); anything else fails.
                            short punct = tokens.getNextWeight();
                            if (punct != unionSep.m_nWeight) {
                                if (punct != rowSep.m_nWeight && punct != 125) {
                                    fail((short) 1);
                                    continue;
                                }
                                // Example with ',' and ';': in {1,2;3,4} the first ';' sets
                                // rowLength to 2; at '}' the second row also has col 2, so the row
                                // check passes and the array is emitted.
                                if (row++ == 0)
                                    rowLength = col;
                                else if (col != rowLength)
                                    fail((short) 1);
                                if (punct == 125) {  // finish array
                                    // The array constant's class goes through adjustTokenType with
                                    // the value class 64 as its base.
                                    builder.putArray(arr, true, adjustTokenType(currentFunc, (short) 64), nullFlag());
                                    lastTokenId = 96;
                                    break array;
                                }
                                col = 0;
                            }
                            continue;
                        default:
                            fail((short) 1);
                            return;
                    }
                }
                break;
            }
            default:
                fail((short) 1);
                break;
        }
        // After an operand the next scan runs in operator position, where a space may mean
        // intersection.
        if (advance) nextToken((short) 1);
    }

    //////////////////////////////////////////////////////////////////
    // Emit a reference to a defined name or a reference to an external
    // sheet or addin.
    //////////////////////////////////////////////////////////////////
    void emitRef (boolean isSheetqualified) {
        // Unqualified names become NameToken; qualified ones become ExternalNameToken carrying the
        // supporting book and any pendingName.
        if (!isSheetqualified)
            builder.putToken(new NameToken(definedName, tokenType, nullFlag()), 1);
        else
            builder.putToken(new ExternalNameToken(sheetRef.m_book, definedName, pendingName, tokenType, nullFlag()), 1);
    }

    //////////////////////////////////////////////////////////////////
    void parseFunction () throws InvalidArgumentException {
        FunctionDescriptor func = currentFunc;
        // Function number 0xff marks a user or add-in function, which skips all argument-count
        // checks.
        boolean user = (func.m_eFuncNum == 0xff);
        short funcNum = func.m_eFuncNum;
        short oldType = tokenType;
        int argIndex = 0;
        // Raising parenDepth makes the list separator an argument separator for this call.
        parenDepth++;
        short saveType = prevType;
        if (externalTokens != null && func.m_bNoExternal) fail((short) 18);
        // A function token must be followed by '(', otherwise the parse fails with code 3.
        if (!nextToken((short) 0) || tokenType != 16385)
            fail((short) 3);

        while (true) {
            // Argument descriptors are indexed from 1; each argument sets the expected class and
            // space rule that adjustTokenType reads.
            prevType = func.getArgType(argIndex + 1);
            prevSpace = func.getSpecial(argIndex + 1);
            int savedArgState = argState;
            // Aggregate arguments set argState to 1; otherwise a state of 1 becomes 2 and 0 stays
            // 0.
            if (func.getAggregate(argIndex + 1))
                argState = 1;
            else if (argState == 1)
                argState = 2;
            boolean savedInArgs = inArgs;
            // The context is recomputed per argument and restored after it, so one argument's
            // setting does not reach the next.
            inArgs = !inBody || (inArray && (inArgs || func.getAggregate(argIndex + 1)));
            // Functions with m_eArgContext equal to 2 clear the array and argument context for every
            // argument.
            if (func.m_eArgContext == 2) {
                argState = 0;
                inArgs = false;
            }

            if (!nextToken((short) 0))
                break;

            // Example: in f(1,) the ')' arrives with argIndex 1, so a missing-argument token makes
            // it 2. With f() argIndex stays 0 and nothing is emitted.
            if (tokenType == 16386) {   // ')'
                if (argIndex != 0) {
                    argIndex++;
                    builder.putEmptyToken((short) 22, nullFlag(), 1);   // missing argument
                }
                // Too few arguments for a built-in leave the loop and fail with code 7 below.
                if (!user && argIndex < func.m_nMinArgs)
                    break;
            } else if (!user && argIndex == func.m_nMaxArgs) {
                fail((short) 2);
            } else {
                // An empty slot before a separator becomes a missing-argument token. For built-ins
                // this is allowed only while slots remain below the maximum m_nMaxArgs.
                if (tokenType == 16387 && (user || argIndex + 1 < func.m_nMaxArgs)) {
                    builder.putEmptyToken((short) 22, nullFlag(), 1);   // missing argument
                } else {
                    parseLevel(9);
                }

                argIndex++;
                // Arguments marked as needing a reference fail unless the last operand or operator
                // produced the reference class 32.
                if (func.getNeedsReference(argIndex) && lastTokenId != 32)
                    fail((short) 1);
            }

            inArgs = savedInArgs;
            argState = savedArgState;

            // functions 1 and 100 get an extra builder call per argument
            if (funcNum == 1 || funcNum == 100) {
                // Function numbers 1 and 100 get a builder.putIfAttr or builder.putChooseAttr call
                // after their first argument, and builder.putSkipAttr() after every later one.
                if (argIndex != 1)
                    builder.putSkipAttr();
                else if (funcNum == 1)
                    builder.putIfAttr();
                else
                    builder.putChooseAttr();
            }

            // Only the argument separator continues the loop; ')' and any other token end the
            // argument list.
            if (tokenType != 16387)
                break;

            if (!user && argIndex == func.m_nMaxArgs)
                fail((short) 2);
        }

        // Final count check: code 7 for too few arguments, code 2 for too many.
        if (!user) {
            if (argIndex < func.m_nMinArgs)
                fail((short) 7);
            else if (argIndex > func.m_nMaxArgs)
                fail((short) 2);
        }

        // The list must end at ')', else code 2.
        if (tokenType != 16386)
            fail((short) 2);
        // Built-ins with a fixed count are emitted without a count; the others carry the number of
        // arguments.
        if (!user && (func.m_nMinArgs == func.m_nMaxArgs)) {
            builder.putFunction(funcNum, oldType, nullFlag());
            lastTokenId = func.getReturnType();
        } else {
            // User functions pass one more than the parsed argument count; parseDefinedName
            // emitted the function's name token before the arguments.
            if (user)
                argIndex++;
            builder.putVarFunction(funcNum, argIndex, oldType, nullFlag());
            lastTokenId = func.getReturnType();
        }

        // Restores the outer context so the token after the call is classified as the enclosing
        // expression expects.
        prevType = saveType;
        prevSpace = false;
        parenDepth--;
        // Nested calls overwrite currentFunc while arguments are scanned, so the descriptor is put
        // back for the caller.
        currentFunc = func;
    }

    //////////////////////////////////////////////////////////////////
    boolean nextToken (short spaceAllowed) throws InvalidArgumentException {
        FunctionDescriptor savefunc = currentFunc;
        int start = tokens.m_nNext;
        // spaceAllowed 0 is operand position and 1 operator position; only in operator position is
        // one leading space noted, and clipWhiteSpace then drops the rest.
        boolean sawSpace = spaceAllowed == 1 && tokens.clipChar((short) ' ');
        tokens.clipWhiteSpace();
        boolean ret = true;
        short weight = tokens.getNextWeightWithoutAdvance();

    scan: {
            // Numbers are tried first and only in operand position, using the locale's decimal
            // separator.
            if (spaceAllowed == 0 && tokens.clipDouble(locale.m_ctDecimalSeparator)) {
                // if not formula entry, see if it's a double
                valueHolder.setValue(tokens.m_nDouble);
                tokenType = 31;
            } else if (weight == listSep.m_nWeight && parenDepth != 0) {
                tokenType = 16387;
                tokens.advance();
            } else if (weight == 123) {
                tokenType = 16392;
                tokens.advance();
            } else if (weight == 40) {
                // A space before '(' in operator position is intersection; resetting m_nNext to
                // start + 1 leaves only the space consumed, so '(' is rescanned as the next
                // operand.
                if (sawSpace) {
                    tokenType = 16388;
                    opToken = FormulaOperator.getOp((short) 15);
                    tokens.m_nNext = start + 1;
                } else {
                    tokenType = 16385;
                    tokens.advance();
                }
            } else if (weight == 41) {
                tokenType = 16386;
                tokens.advance();
            } else if (weight == 34) {
                // Strings are copied into valueHolder's text buffer one character at a time after
                // the opening quote.
                tokens.advance();
                // quoted string
                BI.TextBuffer out = valueHolder.makeEmptyText(0);
                while (true) {
                    weight = tokens.getNextWeight();
                    // An unterminated string fails with code 5 unless lenient mode allows it. In
                    // that case the string ends at end of input.
                    if (weight == 0) {
                        if (!allowUnterminated) {
                            tokens.m_nNext = start;
                            fail((short) 5);
                        }
                        tokenType = 23;
                        break;
                    } else if (weight == 34) {
                        // A doubled quote yields one quote character; a single quote ends the
                        // string.
                        weight = tokens.getNextWeightWithoutAdvance();
                        if (weight != 34) {
                            tokenType = 23;
                            break;
                        }
                        tokens.advance();
                    } else if (out.m_nLength > 255) {
                        tokens.m_nNext = start;
                        fail((short) 6);
                    }
                    out.append(tokens.getCharFromOffset(-1));
                }
            } else {
                if (allowHash && weight == 35) {
                    int sav = tokens.m_nNext++;    // save just in case no match
                    // With allowHash, "##" followed by a base-32 encoded double is read as a
                    // number, so error constants such as #N/A stay apart. Otherwise the position
                    // is restored.
                    if (tokens.clipChar((short) 35) && tokens.clipBase32EncodedDouble()) {
                        valueHolder.setValue(tokens.m_nDouble);
                        tokenType = 31;
                        break scan;
                    }
                    tokens.m_nNext = sav;
                }
                // End of input returns false, and tokenType 16393 lets parse detect success.
                if (weight == 0) {
                    tokenType = 16393;   // end of input
                    ret = false;
                } else if (charTable.isLetter(weight) || !matchOperator(spaceAllowed)) {
                    if (spaceAllowed == 0) {
                        // In operand position words are tried in order: built-in function or
                        // boolean, sheet-qualified reference, plain cell or area, defined name or
                        // add-in.
                        if (matchBuiltin() ||
                            externalTokens == null && parseName() ||
                            externalTokens == null && parseRange(false) ||
                            externalTokens == null && parseDefinedName(m_book, null))
                            break scan;
                        if (externalTokens != null && externalTokens.getNextIndexToken(tokens)) {
                            tokenType = externalTokens.getCurrentTokenID();
                            break scan;
                        }
                        // Error constants are the last operand form tried.
                        if (valueHolder.getErrorToken(tokens)) {
                            tokenType = 28;
                            break scan;
                        }
                    } else if (sawSpace) {
                        // a space between operands is the intersection operator
                        tokenType = 16388;
                        opToken = FormulaOperator.getOp((short) 15);
                        tokens.m_nNext = start + 1;
                        break scan;
                    }
                    // An unrecognized token restores the position to the token start before
                    // failing with code 1.
                    tokens.m_nNext = start;
                    fail((short) 1);
                    tokenType = 16393;
                    ret = false;
                }
            }
        }

        // Every scanned token passes through adjustTokenType before the caller sees it.
        tokenType = adjustTokenType(savefunc, tokenType);
        return ret;
    }

    //////////////////////////////////////////////////////////////////
    /// adjust token types returned by matchXXX method based on context
    //////////////////////////////////////////////////////////////////
    short adjustTokenType (FunctionDescriptor savefunc, short type) {

        // 65 and 66 are the fixed-count and variable-count function tokens set by matchFunc.
        boolean isFunc = type == 65 || type == 66;
        // move tokens between the reference (0x20), value (0x40) and array (0x60) classes
        if ((type & 0x60) == 64) {
            // Example inside a body: type 68 with prevType 32 and no function becomes 36; a bare
            // 64 would fall to 32, which then becomes 64 when argState is 0 and 96 otherwise.
            if (inBody && !inArray) {
                if (prevType == 96 && (!isFunc || currentFunc.m_eReturnClass == 96))
                    type += 32;
                else if (prevType == 32 && (!isFunc || currentFunc.m_eReturnClass == 32)) {
                    type -= 32;
                    if (type == 32)
                        type = (argState == 0) ? (short) 64 : (short) 96;
                } else if (prevType == 64 && !isFunc && argState == 2)
                    type += 32;
                else if (type == 64 && !isFunc && argState != 0)
                    type = 96;
            } else if (isFunc && currentFunc.m_eArgContext != 2 &&
                    (inArgs || prevType == 96 && (currentFunc.m_eReturnClass == 96 || currentFunc.m_eReturnClass == 79))
                            || !isFunc && (argState == 2 || 
                            prevType == 96 || 
                                    (type == 64 && argState == 1) || 
                                    prevSpace)) {
                // Outside the body rules, a token moves to the array class when its argument
                // context or the expected class calls for arrays.
                type += 32;
            } else if (prevType == 32 && (!isFunc || (isFunc && currentFunc.m_eArgContext == 2)) && 
                (argState == 0 && type != 64 || argState == 1))
                type -= 32;
        }
        return type;
    }

    //////////////////////////////////////////////////////////////////
    /// find an operator
    //////////////////////////////////////////////////////////////////
    boolean matchOperator (short spaceAllowed) {
        // Operators are tried in list order, and the first full match of the right kind wins.
        for (opToken = FormulaOperator.m_first; opToken != null; opToken = opToken.m_next) {
            // Operator 16 uses the locale's list-separator characters, so its spelling follows the
            // locale.
            char s[] = opToken.m_eOpToken != 16 ? opToken.m_text : listSepChars;
            int i = 0;
            // Characters are compared by parse weight, so the match follows the weight table's
            // equivalences.
            for (i = 0; i != s.length; ++i) {
                short weight = charTable.getParseWeight(s[ i ]);
                short toWeight = tokens.getWeightFromOffset(i);
                if (weight != toWeight)
                    break;
            }
            // With spaces allowed (after an operand) only binary operators match. In operand
            // position only prefix operators match.
            if (i == s.length && (spaceAllowed != 0 ? !opToken.m_bPrefix : opToken.m_bPrefix)) {
                // Only on a match is the input advanced past the operator text.
                tokens.skip(i);
                tokenType = 16388;
                return true;
            }
        }
        return false;
    }

    //////////////////////////////////////////////////////////////////
    /// match function name and following arguments
    //////////////////////////////////////////////////////////////////
    boolean matchFunc (FunctionDescriptor func, WeightedName name) {
        // sequence match
        int i = 1;
        short weight;
        for (; ; ++i) {
            weight = tokens.getWeightFromOffset(i);
            // When the loop ends, weight holds the character just after the name.
            if (i == name.m_weights.length)
                break;
            if (name.m_weights[ i ] != weight)
                return false;
        }

        // A following letter or digit means the word continues, which blocks the boolean constants
        // below.
        boolean isFuncChar = charTable.isLetterOrDigit(weight);

        // space
        for (; tokens.isWhiteSpaceAtOffset(i); ++i) {
        }

        // ( is required
        if (tokens.getWeightFromOffset(i) == '(') {
            currentFunc = func;
            // Variable-count functions get token 66, fixed-count ones 65.
            tokenType = currentFunc.m_bVarArgs ? (short) 66 : (short) 65;
            tokens.skip(i);
            return true;
        }

        // boolean constants
        if (!isFuncChar) {
            // Without a following '(', function numbers 34 and 35 are read as the boolean
            // constants true and false.
            switch (func.m_eFuncNum) {
                case 34:
                    valueHolder.setValue(true);
                    tokenType = 29;
                    tokens.skip(i);
                    return true;
                case 35:
                    valueHolder.setValue(false);
                    tokenType = 29;
                    tokens.skip(i);
                    return true;
            }
        }

        return false;
    }

    //////////////////////////////////////////////////////////////////
    /// find an identifier which is a keyword or function
    //////////////////////////////////////////////////////////////////
    boolean matchBuiltin () {
        // Names are scanned by first weight: entries are skipped while their first weight is below
        // the current one and abandoned at the first larger one, so the arrays must be ordered by
        // first weight.
        short weight = tokens.getNextWeightWithoutAdvance();
        WeightedName[] builtInNames = grammar.m_builtInNames;
        FunctionDescriptor[] builtInFuncs = grammar.m_builtInFuncs;
    builtIn:
        for (int i = 0; i < builtInNames.length; i++) {
            if (weight <= builtInNames[ i ].m_weights[ 0 ])
                // early abort when a prefix sorts beyond the current name
                for (; i < builtInNames.length; i++) {
                    if (weight != builtInNames[ i ].m_weights[ 0 ])
                        break builtIn;
                    if (matchFunc(builtInFuncs[ i ], builtInNames[ i ]))
                        return true;
                }
        }
        // Locale-specific names are tried only after the shared built-in list finds no match.
        builtInNames = grammar.m_localebuiltInNames;
        builtInFuncs = grammar.m_localebuiltInFuncs;
        for (int i = 0; i < builtInNames.length; i++) {
            if (weight <= builtInNames[ i ].m_weights[ 0 ])
                // early abort when a prefix sorts beyond the current name
                for (; i < builtInNames.length; i++) {
                    if (weight != builtInNames[ i ].m_weights[ 0 ])
                        return false;
                    if (matchFunc(builtInFuncs[ i ], builtInNames[ i ]))
                        return true;
                }
        }
        return false;
    }

    //////////////////////////////////////////////////////////////////
    /// match sheet name in reference
    //////////////////////////////////////////////////////////////////
    private SupportingSheet matchSheet (SupportingBook bookRef, StringParser tokens) {
        // A sheet name matches only when followed by end of text or ':', so a longer sheet name
        // sharing a prefix is not taken by mistake.
        for (int s = 0; s < bookRef.getSupSheetCount(); s++) {
            SupportingSheet sref = bookRef.getSupSheet(s);
            int was = tokens.m_nNext;
            // On a match that fails the follow-up test, the position is restored and the next
            // sheet is tried.
            if (sref != null && tokens.clipToken(sref.m_name)) {
                switch (tokens.getNextCharWithoutAdvance()) {
                    case 0:
                    case ':':
                        break;
                    default:
                        tokens.m_nNext = was;
                        continue;
                }
                return sref;
            }
        }
        return null;
    }

    /**
     * Unknown books named by a number are looked up by index, with 0 meaning this book; a number
     * with no entry creates an external book under the given name.
     */
    private SupportingBook findOrAddSupBook (String bookName) {
        SupportingBook bookRef = engine.findSupBook(bookName);
        if (bookRef != null)
            return bookRef;
        StringParser nameTokens = engine.m_group.getStringParser(bookName);
        boolean external = false;
        // external is true only when the name starts with an integer; other unknown names return
        // null.
        if (external = nameTokens.clipInt()) {
            if (nameTokens.m_nInt == 0) {
                bookRef = engine.makeSupBook(m_book, false, null, m_book);
                engine.m_group.release(nameTokens);
                return bookRef;
            } else {
                bookRef = engine.findSupBook(nameTokens.m_nInt);
                if (bookRef != null) {
                    engine.m_group.release(nameTokens);
                    return bookRef;
                }
            }
        }
        engine.m_group.release(nameTokens);
        if (external) {
            bookRef = engine.makeSupBook(null, false, bookName, m_book);
            return bookRef;
        }
        return null;
    }

    /**
     * A supporting book made here gets every sheet name of the book, then the engine re-checks its
     * supporting books.
     */
    private SupportingBook supBookFor (R.Book book) {
        SupportingBook bookRef = engine.getSupBook(book);
        if (bookRef == null) {
            bookRef = engine.makeSupBook(book, false, null, m_book);
            for (int i = 0; i < book.getSheetCount(); i++)
                bookRef.addSheet(book.getSheet(i).getName());
            engine.checkSupBooks();
        }
        return bookRef;
    }

    //////////////////////////////////////////////////////////////////
    /// parse sheet reference
    //////////////////////////////////////////////////////////////////
    private SupportingBook parseSheetRef (StringParser tokens) {
        SupportingBook ret = null;
        boolean fromName = false;
        int was = tokens.m_nNext;
        // A '[' starts a book name; without one the reference is to this book.
        int openBracket = tokens.findChar((short) '[');
        if (openBracket >= 0) {
            tokens.getString(0, openBracket);
            int closeBracket = tokens.findChar((short) ']');
            if (closeBracket < 0)
                return null;
            // Example: for [Book1]Sheet1, open 0 and close 6 give getString(1, 5), the text
            // between the brackets.
            String bookName = tokens.getString(openBracket + 1, closeBracket - openBracket - 1);
            R.Book book = engine.m_cache.findBook(bookName);

            if (book != null) {
                ret = supBookFor(book);
            }
            // A book not open in the cache is found or added by name; this also marks that a
            // missing sheet is allowed.
            if (ret == null) {
                if ((ret = findOrAddSupBook(bookName)) != null)
                    fromName = true;
                else
                    return null;
            }
            // Scanning resumes after ']' to read the sheet name.
            tokens.m_nNext = closeBracket + 1;
        } else {
            ret = supBookFor(m_book);
        }
        SupportingSheet sref = matchSheet(ret, tokens);
        SupportingSheet sref2 = sref;
        if (sref == null) {
            // A book named without a matching sheet yields sheet indexes -1.
            if (fromName) {
                sheetStart = sheetEnd = -1;
                return ret;
            }
            R.Book book;
            // If no sheet matched and nothing was consumed, the whole text may name a cached book,
            // giving sheet indexes -2.
            if (tokens.m_nNext == was && (book = engine.m_cache.findBook(tokens)) != null) {
                sheetStart = sheetEnd = -2;
                return supBookFor(book);
            }
            return null;
        }
        // Text left after the first sheet must be ':' and a second sheet, giving a sheet range.
        if (!tokens.atEnd()) {
            if (tokens.getNextWeightWithoutAdvance() != ':')
                throw new AssertionError();
            tokens.advance();
            if ((sref2 = matchSheet(ret, tokens)) == null)
                return null;
        }

        ret.m_sheets.setNewIndexToIdentity();
        // The range is stored in ascending order, so Sheet3:Sheet1 gives the same indexes as
        // Sheet1:Sheet3.
        if ((sheetStart = sref.getLegacyNewIndex()) > (sheetEnd = sref2.getLegacyNewIndex())) {
            int t = sheetStart;
            sheetStart = sheetEnd;
            sheetEnd = t;
        }

        return ret;
    }

    //////////////////////////////////////////////////////////////////
    /// find a reference
    //////////////////////////////////////////////////////////////////
    boolean parseRange (boolean hasSheet) {
        // cvtArea reads either a single cell or an area into refBounds.
        if (refReader.cvtArea(tokens, refBounds, true)) {
            if (!hasSheet && formulaMode) {
                if (m_sheet != null) {
                    int sheetNum = m_sheet.getSheetNumber();
                    sheetRef = engine.getSheetRef(m_book, sheetNum, sheetNum, m_book);
                    hasSheet = true;
                }
            }
            // 68 and 69 are plain cell and area; 90 and 91 are their sheet-qualified forms.
            tokenType = hasSheet ? (short) 90 : (short) 68;
            if (!absoluteRefs) {
                // Relative parts are stored as wrapped offsets from the parser's cell: row 5 seen
                // from row 10 gives (5 - 10) & 0xfffff = 0xFFFFB, columns wrapping at 0x3fff.
                if (refReader.isRow1Relative())
                    refBounds.setRow1((refBounds.getRow1() - getRow()) & 0xfffff);
                if (refReader.isCol1Relative())
                    refBounds.setCol1((refBounds.getCol1() - getCol()) & 0x3fff);
            }
            if (refReader.isArea()) {
                tokenType = hasSheet ? (short) 91 : (short) 69;
                if (!absoluteRefs) {
                    if (refReader.isRow2Relative())
                        refBounds.setRow2((refBounds.getRow2() - getRow()) & 0xfffff);
                    if (refReader.isCol2Relative())
                        refBounds.setCol2((refBounds.getCol2() - getCol()) & 0x3fff);
                }
            }
            return true;
        }
        return false;
    }

    //////////////////////////////////////////////////////////////////
    /// if there is a sheet-qualified reference at current point, parse it
    //////////////////////////////////////////////////////////////////
    boolean parseName () {
        boolean ret = false;
        int was = tokens.m_nNext;
        // Sheet text may be quoted with single quotes, where a doubled quote stands for one quote.
        boolean quoted = tokens.clipChar((short) '\'');
        textBuf.clear();
        while (true) {
            short weight = tokens.getNextWeight();
            // A closing quote must be followed directly by '!', otherwise the text is not a sheet
            // qualifier.
            if (quoted && weight == '\'') {
                weight = tokens.getNextWeight();
                if (weight == '\'') {
                    textBuf.append('\'');
                    continue;
                }
                if (weight != '!')
                    break;
                quoted = false;
            }
            // At '!' the collected text is resolved as book and sheet, and the part after it must
            // be a range, a defined name or an error constant.
            if (!quoted && weight == '!') {
                StringParser sheetTokens = engine.m_group.getStringParser(textBuf);
                SupportingBook book = parseSheetRef(sheetTokens);
                engine.m_group.release(sheetTokens);
                if (book != null) {
                    sheetRef = engine.getSheetRef(book, sheetStart, sheetEnd);
                    ret = parseRange(true) || parseDefinedName(book.m_openBook, sheetRef.m_book);
                    // An error constant after a sheet qualifier becomes token 60.
                    if (!ret && (ret = valueHolder.getErrorToken(tokens)))
                        tokenType = 60;
                }
                break;
            }
            // Reaching end of input without '!' means there is no qualifier here.
            if (weight == 0)
                break;
            textBuf.append(tokens.getCharFromOffset(-1));
        }
        // On failure the position goes back to the start so later scans see the same text.
        if (!ret)
            tokens.m_nNext = was;
        return ret;
    }

    private void addPendingName (String name, SupportingBook bookRef, Sheet sheet) {
        // The new name records the sheet number, or -1 for book level, and is added to the book's
        // name list; the token becomes qualified name 89.
        pendingName = new ExternalName(engine);
        pendingName.m_name = name;
        pendingName.m_sheetNumber = (sheet != null) ? sheet.getSheetNumber() : -1;
        bookRef.m_names.add(pendingName);
        tokenType = 89;
    }
    //////////////////////////////////////////////////////////////////
    /// parse an identifier which is a defined name or addin
    //////////////////////////////////////////////////////////////////
    boolean parseDefinedName (R.Book book, SupportingBook bookRef) {
        boolean ret = false;
        int stop = 0;
        short weight2 = tokens.getNextWeightWithoutAdvance();
        // Identifiers start with a letter, '_' or '\\' and continue with letters, digits, '_',
        // '.', '\\', '?' or combining characters; the stop < 255 test caps a name at 255
        // characters.
        if (weight2 == '_' || weight2 == '\\' || charTable.isLetter(weight2)) {
            while (true) {
                weight2 = tokens.getWeightFromOffset(++stop);
                if ((charTable.isLetterOrDigit(weight2) || weight2 == '_' ||
                     weight2 == '.' || weight2 == '\\' || weight2 == '?' ||
                     charTable.isCombiningChar(weight2)) && stop < 255) {
                } else
                    break;
            }
        }
        if (stop != 0) {
            String name = new String(tokens.m_chars, tokens.m_nNext, stop);
            Sheet sheet = m_sheet;
            // With atEnd, an unqualified name is resolved against the current sheet of this book
            // as if it had been qualified.
            if (bookRef == null && atEnd) {
                int sheetNum = m_sheet.getSheetNumber();
                sheetEnd = sheetNum;
                sheetStart = sheetNum;
                sheetRef = engine.getSheetRef(book, sheetNum, sheetNum, m_book);
                bookRef = sheetRef.m_book;
            }
            if (bookRef != null) {
                // Only a single-sheet qualifier selects a sheet scope; ranges and the -1 and -2
                // markers search book-level names.
                if (sheetStart >= 0 && sheetStart == sheetEnd) {
                    sheet = bookRef.m_openBook.getSheetImpl(sheetStart);
                } else
                    sheet = null;
            }
            // Names in a book that is not open become pending names; this requires allowNames,
            // else an AssertionError is thrown.
            if (book == null) {  // external book
                if (!allowNames)
                    throw new AssertionError();
                addPendingName(name, bookRef, sheet);
                tokens.skip(stop);
                tokens.clipWhiteSpace();
                ret = true;
            } else {
                definedName = book.findBestDefinedName(name, sheet);
                // With allowNames an unknown name is defined as an empty placeholder and looked up
                // again; if that throws CellException, definedName stays null and the name is
                // treated as not found.
                if (definedName == null && allowNames) {
                    try {
                        book.setDefinedName(null, null, 0, 0, name, null, book.getGroup().getBasicLocaleInfo(536870912));
                        definedName = book.findBestDefinedName(name, sheet);
                    } catch (CellException ignore) {
                    }
                }
                if (definedName != null) {
                    tokens.skip(stop);
                    if (bookRef != null) {
                        // If bookRef is set the name is qualified by a book or sheet
                        DefinedName tempName = definedName;
                        // Names in this book keep definedName; names in another book are
                        // re-created there and referenced through pendingName.
                        if (bookRef.m_openBook == m_book) {
                            pendingName = null;
                        } else {
                            pendingName = bookRef.makeName(book.getGroup(), name, (sheet != null) ? sheet.getSheetNumber() : -1);
                            definedName = null;
                        }
                        if (tempName.m_sheet == null && (sheetRef.m_firstSheet != -2 || sheetRef.m_lastSheet != -2)) {   // set global name to book reference
                            sheetRef = engine.getSheetRef(bookRef.m_openBook, -2, -2, m_book);
                        }
                        // Qualified names use token 89 and local ones token 67.
                        tokenType = 89;
                    } else {
                        tokenType = 67;
                    }
                    ret = true;

                    // if it looks like a call, treat it as a user or add-in function
                    if (tokens.getNextWeightWithoutAdvance() == '(') {
                        if (bookRef != null) {
                            // A qualified name followed by '(' is called as a user function
                            // through its name token.
                            currentFunc = FunctionDescriptor.m_funcs[ 0xff ];
                            emitRef(true);
                        } else if ((currentFunc = FunctionDescriptor.getAddin(grammar, name, engine.m_group)) == null) {
                            currentFunc = FunctionDescriptor.m_funcs[ 0xff ];
                            emitRef(false);
                        } else {
                            // treat it as addin
                            tokenType = 57;
                            sheetRef = engine.getSheetRef(engine.makeSupBook(null, true, "", m_book), -2, -2);
                            pendingName = sheetRef.m_book.makeName(book.getGroup(), name, -1);
                            definedName = null;
                            emitRef(true);
                        }
                        // Token 34 sends parseToken to its function case, which parses the
                        // arguments with currentFunc.
                        tokenType = 34;
                    }
                } else if (bookRef == null) { // look for Addin
                    tokens.skip(stop);
                    tokens.clipWhiteSpace();
                    // An unknown word followed by '(' may still be an add-in function; otherwise
                    // the position was advanced but ret stays false.
                    if (tokens.getNextWeightWithoutAdvance() == '(' &&
                        (currentFunc = FunctionDescriptor.getAddin(grammar, name, engine.m_group)) != null) {
                        tokenType = 57;
                        sheetRef = engine.getSheetRef(engine.makeSupBook(null, true, "", m_book), -2, -2);
                        pendingName = sheetRef.m_book.makeName(book.getGroup(), name, -1);
                        definedName = null;
                        emitRef(true);
                        ret = true;
                        tokenType = 34;
                    }
                }
            }
        }
        return ret;
    }
}
