package Z;

/// operator of the formula grammar: its text, precedence level and token code.
final class FormulaOperator {
    // list of operators matched by text, longer texts before their prefixes
    static FormulaOperator m_first;
    // next operator in the list
    FormulaOperator m_next;
    // text of the operator
    char m_text[];
    // precedence level: 0 binds tightest, 9 loosest
    int m_nLevel;
    // prefix (unary) operator
    boolean m_bPrefix;
    // postfix operator, takes no right operand
    boolean m_bPostfix;
    // result is a reference rather than a value
    boolean m_bReference;
    /**
     * Token code, which is also the index of this operator in ops.
     */
    short m_eOpToken;

    // operators by token code
    private static final FormulaOperator ops[] = new FormulaOperator[ 21 ];

    //////////////////////////////////////////////////////////////////
    private FormulaOperator (short token, String text, int level, boolean prefix, boolean postfix, boolean ref) {
        m_eOpToken = token;
        m_text = text.toCharArray();
        m_nLevel = level;
        m_bPrefix = prefix;
        m_bPostfix = postfix;
        m_bReference = ref;
        // A token of 21 or above would fall outside ops, so the codes must stay within 0 to 20.
        ops[ token ] = this;
    }

    //////////////////////////////////////////////////////////////////
    static FormulaOperator getOp (short token) {
        // Codes outside 0 to 20, and codes with no operator, give null.
        return token >= 0 && token < ops.length ? ops[ token ] : null;
    }

    static {
        // The intersection (15) has no text to match; a space between operands makes it.
        new FormulaOperator((short) 15, " ", 1, false, false, true);
        // The intersection is left out of this list, so text matching never finds it. Binary + and
        // - come before their prefix forms.
        FormulaOperator list[] = {
            new FormulaOperator((short) 10, "<=", 9, false, false, false),
            new FormulaOperator((short) 12, ">=", 9, false, false, false),
            new FormulaOperator((short) 14, "<>", 9, false, false, false),
            new FormulaOperator((short) 9, "<", 9, false, false, false),
            new FormulaOperator((short) 13, ">", 9, false, false, false),
            new FormulaOperator((short) 11, "=", 9, false, false, false),
            new FormulaOperator((short) 8, "&", 8, false, false, false),
            new FormulaOperator((short) 3, "+", 7, false, false, false),
            new FormulaOperator((short) 4, "-", 7, false, false, false),
            new FormulaOperator((short) 5, "*", 6, false, false, false),
            new FormulaOperator((short) 6, "/", 6, false, false, false),
            new FormulaOperator((short) 7, "^", 5, false, false, false),
            new FormulaOperator((short) 20, "%", 4, false, true, false),
            new FormulaOperator((short) 18, "+", 3, true, false, false),
            new FormulaOperator((short) 19, "-", 3, true, false, false),
            // the union matches the locale list separator instead of this text
            new FormulaOperator((short) 16, ",", 2, false, false, true),
            new FormulaOperator((short) 17, ":", 0, false, false, true)
        };
        // Walking backwards and prepending leaves m_first at list[0] and keeps the array order, so
        // "<=" is tried before "<".
        for (int i = list.length - 1; i >= 0; i--) {
            list[ i ].m_next = m_first;
            m_first = list[ i ];
        }
    }
}
