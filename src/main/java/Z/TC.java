package Z;

/// sheet of a supporting book.
public class TC {
    // sheet name
    public String I;
    // position of the sheet now
    int m_nNewIndex;

    TC (String name, int index) {
        I = name;
        m_nNewIndex = index;
    }

    //////////////////////////////////////////////////////////////////
    int getLegacyNewIndex () {
        return m_nNewIndex;
    }
}
