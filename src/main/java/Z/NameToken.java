package Z;

/// token of a defined name of the formula's own book.
public class NameToken extends FormulaToken {
    public R.UD m_name;

    NameToken (R.UD name, short token, int flags) {
        super(token);
        m_name = name;
    }
}
