package Z;

/// token of a reference that carries flags of how it was written.
public class FlaggedRefToken extends FormulaToken {
    public int m_flags;

    /**
     * The flags stay with this token; only the code goes to FormulaToken.
     */
    FlaggedRefToken (short token, int flags) {
        super(token);
        m_flags = flags;
    }
}
