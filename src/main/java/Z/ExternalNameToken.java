package Z;

/// token of a name reached through a supporting book: a sheet-qualified name, a name in another
/// book or an add-in function.
public class ExternalNameToken extends FormulaToken {
    public SupportingBook m_book;
    // the name when it is one of the formula's own book, else null
    public R.DefinedName m_name;
    // the name as kept by the supporting book, else null
    public ExternalName m_extName;

    /**
     * unparse uses name when it is set and otherwise reads extName, so one of them must be
     * non-null.
     */
    ExternalNameToken (SupportingBook book, R.DefinedName name, ExternalName extName, short token, int flags) {
        super(token);
        m_book = book;
        m_name = name;
        m_extName = extName;
    }
}
