package Z;

/// token of a defined name of the formula's own book.
public class HB extends FormulaToken {
    public R.UD m_name;

    HB (R.UD name, short token, int flags) {
        super(token);
        m_name = name;
    }
}
