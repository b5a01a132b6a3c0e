package Z;

/// name kept by a supporting book: a name of another book or an add-in function.
public class DI_2 {
    public String Z_3;
    // sheet number of a sheet-level name, -1 for a book-level name
    public int F;

    DI_2 (FormulaEngine engine) {
        F = -1;
    }
}
