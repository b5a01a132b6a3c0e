package Z;

/// operator of the formula grammar: its text, precedence level and token code.
final class MZ {
    // list of operators matched by text, longer texts before their prefixes
    static MZ A;
    // next operator in the list
    MZ B;
    // text of the operator
    char C[];
    // precedence level: 0 binds tightest, 9 loosest
    int D;
    // prefix (unary) operator
    boolean F;
    // postfix operator, takes no right operand
    boolean J;
    // result is a reference rather than a value
    boolean S;
    short m_eOpToken;

    // operators by token code
    private static final MZ ops[] = new MZ[ 21 ];

    //////////////////////////////////////////////////////////////////
    private MZ (short token, String text, int level, boolean prefix, boolean postfix, boolean ref) {
        m_eOpToken = token;
        C = text.toCharArray();
        D = level;
        F = prefix;
        J = postfix;
        S = ref;
        ops[ token ] = this;
    }

    //////////////////////////////////////////////////////////////////
    static MZ getOp (short token) {
        return token >= 0 && token < ops.length ? ops[ token ] : null;
    }

    static {
        // The intersection (15) has no text to match; a space between operands makes it.
        new MZ((short) 15, " ", 1, false, false, true);
        MZ list[] = {
            new MZ((short) 10, "<=", 9, false, false, false),
            new MZ((short) 12, ">=", 9, false, false, false),
            new MZ((short) 14, "<>", 9, false, false, false),
            new MZ((short) 9, "<", 9, false, false, false),
            new MZ((short) 13, ">", 9, false, false, false),
            new MZ((short) 11, "=", 9, false, false, false),
            new MZ((short) 8, "&", 8, false, false, false),
            new MZ((short) 3, "+", 7, false, false, false),
            new MZ((short) 4, "-", 7, false, false, false),
            new MZ((short) 5, "*", 6, false, false, false),
            new MZ((short) 6, "/", 6, false, false, false),
            new MZ((short) 7, "^", 5, false, false, false),
            new MZ((short) 20, "%", 4, false, true, false),
            new MZ((short) 18, "+", 3, true, false, false),
            new MZ((short) 19, "-", 3, true, false, false),
            // the union matches the locale list separator instead of this text
            new MZ((short) 16, ",", 2, false, false, true),
            new MZ((short) 17, ":", 0, false, false, true)
        };
        for (int i = list.length - 1; i >= 0; i--) {
            list[ i ].B = A;
            A = list[ i ];
        }
    }
}
