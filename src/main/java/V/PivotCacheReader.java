package V;

import BI.CellValue;
import BI.TextBuffer;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The pivot caches of a book being read, by the cache ids that the file's pivot tables name them
 * with; read fills a cache from its definition and records parts.
 */
public class PivotCacheReader
{

    public PivotCacheReader(R.Book book)
    {
    }

    public void add(int nCacheId, PivotCache cache)
    {
        // A second cache under the same id replaces the first.
        m_caches.put(Integer.valueOf(nCacheId), cache);
    }

    public void removeCache(Integer cacheId)
    {
        m_caches.remove(cacheId);
    }

    PivotCache get(int nCacheId)
    {
        return m_caches.get(Integer.valueOf(nCacheId));
    }

    /**
     * Reads the fields of cache from its pivotCacheDefinition element and its records from the
     * pivotCacheRecords element (null when the file keeps none). Returns null when the definition
     * has no fields.
     */
    public PivotCache read(PivotCache cache, Element definition, Element records)
    {
        Element fields = child(definition, "cacheFields");
        if(fields == null)
            return null;
        for(Element fieldNode : children(fields, "cacheField"))
        {
            CacheField field = new CacheField(fieldNode.getAttribute("name"));
            Element shared = child(fieldNode, "sharedItems");
            if(shared != null)
            {
                // An absent attribute reads as an empty string and gives false. Any d item below
                // also sets the flag.
                field.m_bDates = shared.getAttribute("containsDate").matches("1|true");
                for(Element item : children(shared, null))
                {
                    // Items are kept in document order, so an item's position is the index that an
                    // x value in a record names.
                    field.m_items.add(new CacheField.Item(value(item)));
                    field.m_bDates |= tag(item).equals("d");
                }
            }
            cache.m_fields.add(field);
        }
        // A cacheFields element with no cacheField children lands here. A missing cacheFields
        // element returns before this.
        if(cache.m_fields.isEmpty())
            return null;
        if(records != null)
            for(Element r : children(records, "r"))
            {
                ArrayList<Element> values = children(r, null);
                // The record always has one slot per field. Values past the last field are
                // ignored, and slots with no value stay null.
                CellValue[] record = new CellValue[cache.m_fields.size()];
                for(int i = 0; i < record.length && i < values.size(); i++)
                {
                    Element v = values.get(i);
                    // x is a shared item by its index
                    record[i] = tag(v).equals("x") ? cache.getField(i).getItem(intAttribute(v, "v", 0)).m_value : value(v);
                }
                cache.m_records.add(record);
            }
        return cache;
    }

    /**
     * As read(cache, definition, records), the records read from the part that the definition's
     * relationships name; path is the definition's part name.
     */
    public PivotCache read(PivotCache cache, Element definition, EI.Relationships relations, EI.ZipPackage pkg, String path) throws Exception
    {
        String target = relations == null ? null : relations.FindRelationByContentType(
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheRecords");
        // The target is resolved against the definition's folder. For path "a/b/def.xml" and
        // target "rec.xml" the part read is "a/b/rec.xml". A path with no '/' uses the target
        // alone.
        org.w3c.dom.Document records = target == null ? null
                : EI.RawXmlReader.parseXML(pkg.GetPart(path.substring(0, path.lastIndexOf('/') + 1) + target));
        return read(cache, definition, records == null ? null : records.getDocumentElement());
    }

    /**
     * The value of a cache item: s text, n number, b boolean, d date and time, e error, m missing.
     */
    static CellValue value(Element item)
    {
        CellValue value = new CellValue();
        String s = item.getAttribute("v");
        switch(tag(item))
        {
        case "s":
            value.setValue(new TextBuffer(s));
            break;

        case "n":
            // An empty or non-numeric v throws NumberFormatException.
            value.setValue(Double.parseDouble(s));
            break;

        case "b":
            value.setValue(s.equals("1") || s.equalsIgnoreCase("true"));
            break;

        case "d":
            BI.SerialDate date = new BI.SerialDate();
            // The digits are taken by position: year 0-3, month 5-6, day 8-9, then time 11-12,
            // 14-15, 17-18. Time is read only when at least 19 characters are present. A shorter
            // or non-digit date throws.
            date.m_nYear = (short)Integer.parseInt(s.substring(0, 4));
            date.m_nMonth = (short)Integer.parseInt(s.substring(5, 7));
            date.m_nDay = (short)Integer.parseInt(s.substring(8, 10));
            if(s.length() >= 19)
            {
                date.m_nHour = (short)Integer.parseInt(s.substring(11, 13));
                date.m_nMinute = (short)Integer.parseInt(s.substring(14, 16));
                date.m_nSecond = (short)Integer.parseInt(s.substring(17, 19));
            }
            date.dateTimeToNumber();
            value.setValue(date.m_nNumber);
            break;

        case "e":
            // The text is matched against error codes 1 to 7. With no match, and for m or an
            // unknown tag, the value stays as constructed.
            for(short n = 1; n <= 7; n++)
                if(CellValue.getErrorText(n).equals(s))
                    value.setError(n);
            break;
        }
        return value;
    }

    static String tag(Node node)
    {
        String name = node.getNodeName();
        // A name without a prefix has no colon, so indexOf gives -1 and the whole name is kept.
        return name.substring(name.indexOf(':') + 1);
    }

    /**
     * The child elements of parent with the tag name (any prefix), all of them for null.
     */
    static ArrayList<Element> children(Element parent, String sTag)
    {
        ArrayList<Element> list = new ArrayList<Element>();
        for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if(node instanceof Element && (sTag == null || tag(node).equals(sTag)))
                list.add((Element)node);
        return list;
    }

    static Element child(Element parent, String sTag)
    {
        ArrayList<Element> list = children(parent, sTag);
        return list.isEmpty() ? null : list.get(0);
    }

    static int intAttribute(Element node, String sName, int nDefault)
    {
        String s = node.getAttribute(sName);
        // Both an absent and an empty attribute give the default. Non-digit text throws
        // NumberFormatException.
        return s.isEmpty() ? nDefault : Integer.parseInt(s);
    }

    private final HashMap<Integer, PivotCache> m_caches = new HashMap<Integer, PivotCache>();
}
