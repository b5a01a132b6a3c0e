package Z;

import BI.CellValue;
import BI.ArrayValue;

/// builds the token list of a formula in postfix order.
final class FormulaBuilder {
    /**
     * Tokens are kept in postfix order. An operand pushes 1, a binary operator pops 2 and pushes
     * 1, and a function of n arguments pushes 1 - n.
     */
    private FormulaToken first;
    private FormulaToken last;
    // operands on the evaluation stack after the last token, and the most there were
    private int depth;
    private int maxDepth;
    private boolean isVolatile;

    //////////////////////////////////////////////////////////////////
    void startTokens (boolean inArray) {
        // This drops any tokens left by a builder that was released after a failure, since release
        // does not clear it.
        first = last = null;
        depth = maxDepth = 0;
        isVolatile = false;
    }

    //////////////////////////////////////////////////////////////////
    CompiledFormula finishTokens () {
        CompiledFormula f = new CompiledFormula();
        f.m_firstToken = first;
        // The value is at least 1, so a formula with no operands still gets a one-slot stack.
        f.m_nStack = Math.max(maxDepth, 1);
        f.m_bVolatile = isVolatile;
        // The formula owns the tokens now. Clearing them keeps the next use of this builder from
        // appending to them.
        first = last = null;
        return f;
    }

    //////////////////////////////////////////////////////////////////
    // The formula is calculated on every recalculation.
    void setVolatile () {
        isVolatile = true;
    }

    //////////////////////////////////////////////////////////////////
    // Append a token that changes the number of operands on the stack by push.
    private FormulaToken add (FormulaToken token, int push) {
        if (last == null)
            first = token;
        else
            last.m_next = token;
        last = token;
        depth += push;
        if (depth > maxDepth)
            maxDepth = depth;
        return token;
    }

    //////////////////////////////////////////////////////////////////
    // operator: a binary one takes two operands and leaves one
    void putOperator (FormulaOperator op, int flags) {
        FormulaToken token = new FormulaToken(op.m_eOpToken);
        token.m_op = op;
        // Prefix and postfix operators take one operand and leave one, so they push 0. A binary
        // operator takes two and leaves one, so it pushes -1.
        add(token, op.m_bPrefix || op.m_bPostfix ? 0 : -1);
    }

    //////////////////////////////////////////////////////////////////
    // number, text, boolean or error constant
    void putTokenValue (CellValue value, int flags) {
        // isConstant and unparse read these codes. Anything that is not a number, text or boolean
        // becomes 28.
        short type;
        if (value.isNumber())
            type = 31;
        else if (value.isText())
            type = 23;
        else if (value.isLogical())
            type = 29;
        else
            type = 28;
        FormulaToken token = new FormulaToken(type);
        // The token keeps its own CellValue, so the caller may reuse value.
        token.m_value = new CellValue();
        token.m_value.copy(value);
        add(token, 1);
    }

    //////////////////////////////////////////////////////////////////
    // cell reference
    void putCellRef (int row, int col, boolean rowRel, boolean colRel, short type, int flags) {
        FormulaToken token = new FormulaToken(type);
        token.m_row1 = token.m_row2 = row;
        token.m_col1 = token.m_col2 = col;
        token.m_row1Rel = token.m_row2Rel = rowRel;
        token.m_col1Rel = token.m_col2Rel = colRel;
        add(token, 1);
    }

    //////////////////////////////////////////////////////////////////
    // area reference
    void putAreaRef (int row1, int col1, int row2, int col2, boolean row1Rel, boolean col1Rel,
            boolean row2Rel, boolean col2Rel, short type, int flags) {
        FormulaToken token = new FormulaToken(type);
        token.m_row1 = row1;
        token.m_col1 = col1;
        token.m_row2 = row2;
        token.m_col2 = col2;
        token.m_row1Rel = row1Rel;
        token.m_col1Rel = col1Rel;
        token.m_row2Rel = row2Rel;
        token.m_col2Rel = col2Rel;
        add(token, 1);
    }

    //////////////////////////////////////////////////////////////////
    // 3-D cell reference
    void putCellRef (SheetRef sheetRef, int row, int col, boolean rowRel, boolean colRel, short type, int flags) {
        putCellRef(row, col, rowRel, colRel, type, flags);
        // putCellRef has just appended this token as last.
        last.m_sheetRef = sheetRef;
    }

    //////////////////////////////////////////////////////////////////
    // 3-D area reference
    void putAreaRef (SheetRef sheetRef, int row1, int col1, int row2, int col2, boolean row1Rel,
            boolean col1Rel, boolean row2Rel, boolean col2Rel, short type, int flags) {
        putAreaRef(row1, col1, row2, col2, row1Rel, col1Rel, row2Rel, col2Rel, type, flags);
        last.m_sheetRef = sheetRef;
    }

    //////////////////////////////////////////////////////////////////
    // operand of an external token source, by its position there
    void putExternalOperand (short type, int index, int flags) {
        ExternalOperandToken token = new ExternalOperandToken(type);
        add(token, 1);
    }

    //////////////////////////////////////////////////////////////////
    void putOperandToken (ExternalOperandToken token, short type, int flags) {
        // The given token's code is replaced by type before the token is added.
        token.m_eToken = type;
        add(token, 1);
    }

    //////////////////////////////////////////////////////////////////
    // parentheses around the operand before
    void putParentheses () {
        // Code 21 leaves the operand count as it is; unparse wraps the top text in parentheses.
        add(new FormulaToken((short) 21), 0);
    }

    //////////////////////////////////////////////////////////////////
    // array constant; unless owned the array is copied
    void putArray (ArrayValue array, boolean owned, short type, int flags) {
        FormulaToken token = new FormulaToken(type);
        // An owned array is kept as it is, so the caller must not change it afterwards.
        if (owned)
            token.m_array = array;
        else {
            token.m_array = new ArrayValue();
            token.m_array.copy(array);
        }
        add(token, 1);
    }

    //////////////////////////////////////////////////////////////////
    // a token made by the caller
    void putToken (FormulaToken token, int push) {
        add(token, push);
    }

    //////////////////////////////////////////////////////////////////
    // a token with no operand data, such as a missing argument
    void putEmptyToken (short type, int flags, int push) {
        add(new FormulaToken(type), push);
    }

    //////////////////////////////////////////////////////////////////
    private void attr () {
        // Attribute tokens leave the operand count unchanged, and unparse skips them.
        add(new FormulaToken((short) 25), 0);
    }

    //////////////////////////////////////////////////////////////////
    // after the condition of IF
    void putIfAttr () {
        attr();
    }

    //////////////////////////////////////////////////////////////////
    // after the index of CHOOSE
    void putChooseAttr () {
        attr();
    }

    //////////////////////////////////////////////////////////////////
    // after each later argument of IF or CHOOSE: skip to the function
    void putSkipAttr () {
        attr();
    }

    //////////////////////////////////////////////////////////////////
    // function of fixed arity
    void putFunction (int funcNum, short type, int flags) {
        FunctionDescriptor func = FunctionDescriptor.m_funcs[ funcNum ];
        // The argument count is the descriptor's minimum. A function number with no descriptor
        // takes 0 arguments.
        function((short) funcNum, func != null ? func.m_nMinArgs : 0, type);
    }

    //////////////////////////////////////////////////////////////////
    // function of variable arity with its argument count
    void putVarFunction (short funcNum, int argCount, short type, int flags) {
        function(funcNum, argCount, type);
    }

    //////////////////////////////////////////////////////////////////
    private void function (short funcNum, int argCount, short type) {
        FormulaToken token = new FormulaToken(type);
        token.m_funcNum = funcNum;
        token.m_argCount = argCount;
        // For example, three arguments give push 1 - 3 = -2, leaving one result in their place.
        add(token, 1 - argCount);
    }
}
