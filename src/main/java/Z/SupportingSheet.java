package Z;

/// sheet of a supporting book.
public class SupportingSheet {
    // sheet name
    public String m_name;
    // position of the sheet now
    int m_nNewIndex;

    SupportingSheet (String name, int index) {
        m_name = name;
        // It starts as the sheet's position in the list; setNewIndexToIdentity resets it.
        m_nNewIndex = index;
    }

    //////////////////////////////////////////////////////////////////
    int getLegacyNewIndex () {
        return m_nNewIndex;
    }
}
