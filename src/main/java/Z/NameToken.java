package Z;

/// token of a defined name of the formula's own book.
public class NameToken extends FormulaToken {
    /**
     * Defined name this token refers to.
     */
    public R.DefinedName m_name;

    NameToken (R.DefinedName name, short token, int flags) {
        super(token);
        m_name = name;
    }
}
