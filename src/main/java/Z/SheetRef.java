package Z;

/// sheet reference of a 3-D reference: a supporting book and its first and last sheet. Sheet
/// numbers are those of the book; -1 is an unknown sheet of an external book and -2 the book
/// itself.
public class SheetRef {
    public SupportingBook m_book;
    /**
     * -1 and -2 carry the meanings given above and are not positions in the book.
     */
    public int m_firstSheet;
    public int m_lastSheet;

    SheetRef (SupportingBook book, int first, int last) {
        m_book = book;
        m_firstSheet = first;
        m_lastSheet = last;
    }
}
