package Z;

/// token of a reference that carries flags of how it was written.
public class XC extends FormulaToken {
    public int m_flags;

    XC (short token, int flags) {
        super(token);
        m_flags = flags;
    }
}
