package V;

import BI.CellValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A pivot cache of a book: the fields of its source and the records read from the file, each
 * record holding one value per field.
 */
public class PivotCache
{

    public PivotCache(List<PivotCache> bookCaches)
    {
        m_bookCaches = bookCaches;
    }

    /**
     * The position of the cache among the book's caches.
     */
    public int getIndex()
    {
        // PivotCache does not override equals, so this finds this exact object. It gives -1 while
        // the cache is not in the list it shares with the book.
        return m_bookCaches.indexOf(this);
    }

    CacheField getField(int nIndex)
    {
        return m_fields.get(nIndex);
    }

    private final List<PivotCache> m_bookCaches;
    final ArrayList<CacheField> m_fields = new ArrayList<CacheField>();
    /**
     * Each record holds one value per field, in the same order as m_fields.
     */
    final ArrayList<CellValue[]> m_records = new ArrayList<CellValue[]>();
}
