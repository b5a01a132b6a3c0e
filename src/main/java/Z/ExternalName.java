package Z;

/// name kept by a supporting book: a name of another book or an add-in function.
public class ExternalName {
    public String m_name;
    // sheet number of a sheet-level name, -1 for a book-level name
    public int m_sheetNumber;

    ExternalName (FormulaEngine engine) {
        // The value stays -1 until the reader sets it, so a new name is book-level.
        m_sheetNumber = -1;
    }
}
