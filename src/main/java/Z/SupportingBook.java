package Z;

import java.util.ArrayList;

/// supporting book: a book that formulas refer to, with its sheets and the names used from it.
/// It is an open book (m_openBook), an external book known by name, or the add-in functions.
public class SupportingBook {
    // engine that keeps this supporting book
    final FormulaEngine m_engine;
    // open book, or null
    public R.Book m_openBook;
    // name of an external book
    public String m_name;
    // the add-in functions
    final boolean m_bAddin;
    // sheets
    final Sheets m_sheets = new Sheets();
    // names used from this book
    final ArrayList<ExternalName> m_names = new ArrayList<ExternalName>();

    /// sheets of a supporting book
    static final class Sheets {
        final ArrayList<SupportingSheet> m_list = new ArrayList<SupportingSheet>();

        // Every sheet's new position becomes the position it has in the list.
        void setNewIndexToIdentity () {
            // This must run after the list changes, or m_nNewIndex would still hold old positions.
            for (int i = 0; i < m_list.size(); i++)
                m_list.get(i).m_nNewIndex = i;
        }
    }

    //////////////////////////////////////////////////////////////////
    SupportingBook (FormulaEngine engine, R.Book book, boolean addin, String name) {
        m_engine = engine;
        m_openBook = book;
        m_bAddin = addin;
        m_name = name;
    }

    //////////////////////////////////////////////////////////////////
    int getSupSheetCount () {
        return m_sheets.m_list.size();
    }

    //////////////////////////////////////////////////////////////////
    SupportingSheet getSupSheet (int i) {
        // An index out of range gives null, not an exception.
        return i >= 0 && i < m_sheets.m_list.size() ? m_sheets.m_list.get(i) : null;
    }

    //////////////////////////////////////////////////////////////////
    // add a sheet
    void addSheet (String sheetName) {
        // The new sheet's index is its position at the end of the list.
        m_sheets.m_list.add(new SupportingSheet(sheetName, m_sheets.m_list.size()));
    }

    //////////////////////////////////////////////////////////////////
    // The sheets of an open book are brought up to date with the book: renamed sheets take their
    // new names, new sheets are added and removed ones dropped.
    void checkSheets () {
        // External books and the add-in functions are left as they are.
        if (m_openBook == null)
            return;
        int n = m_openBook.getSheetCount();
        for (int i = 0; i < n; i++) {
            String name = m_openBook.getSheetImpl(i).getName();
            // Sheets are matched by position, not by name. A sheet moved in the book renames the
            // entry at its new position.
            if (i < m_sheets.m_list.size())
                m_sheets.m_list.get(i).m_name = name;
            else
                addSheet(name);
        }
        // Entries beyond the book's sheet count are dropped from the end.
        while (m_sheets.m_list.size() > n)
            m_sheets.m_list.remove(m_sheets.m_list.size() - 1);
        m_sheets.setNewIndexToIdentity();
    }

    //////////////////////////////////////////////////////////////////
    // Find the name kept for a sheet (or -1 for the book), adding it when it is new.
    ExternalName makeName (BI.Group group, String name, int sheet) {
        // The name is matched ignoring case and only for the same sheet number. The same name on
        // another sheet gets an entry of its own.
        for (int i = 0; i < m_names.size(); i++) {
            ExternalName n = m_names.get(i);
            if (n.m_sheetNumber == sheet && n.m_name.equalsIgnoreCase(name))
                return n;
        }
        ExternalName n = new ExternalName(m_engine);
        n.m_name = name;
        n.m_sheetNumber = sheet;
        m_names.add(n);
        return n;
    }

    //////////////////////////////////////////////////////////////////
    // An external book as a file's reader fills it.
    public RWExternalBook getRWExternalBook () {
        // Each call makes a new writer that fills this same book.
        return new RWExternalBook();
    }

    public class RWExternalBook {
        public void setName (String name) {
            m_name = name;
        }

        public void addSheets (ArrayList sheets) {
            // Every element must be a String, or the cast throws ClassCastException.
            for (Object sheet : sheets)
                addSheet((String) sheet);
        }

        // names used from the book, of the book's scope
        public void addNames (BI.Group group, ArrayList names) {
            for (Object name : names)
                makeName(group, (String) name, -1);
        }

        public SupportingBook getSupBook () {
            return SupportingBook.this;
        }
    }
}
