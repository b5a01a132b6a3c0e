package Z;

/// sheet of a supporting book.
public class SupportingSheet {
    // sheet name
    public String I;
    // position of the sheet now
    int m_nNewIndex;

    SupportingSheet (String name, int index) {
        I = name;
        m_nNewIndex = index;
    }

    //////////////////////////////////////////////////////////////////
    int getLegacyNewIndex () {
        return m_nNewIndex;
    }
}
