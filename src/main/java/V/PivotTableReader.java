/*
 * Fills a pivot range from its pivotTableDefinition element, using a cache that must already be
 * registered in the PivotCacheReader under the definition's cacheId. read sets the area from the
 * location, adds one PivotField per pivotField element, and turns rowItems and colItems into Line
 * paths. For each row line crossed with each column line inside the area, pairs collects the field
 * names, items and field indexes that fix the cell. summarize then folds the cache records that
 * match those items into one value, which is stored in the body slot of that cell.
 */
package V;

import BI.CellValue;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Reads a pivotTableDefinition part into a pivot range of its sheet: the location, the fields
 * with their items, the row and column fields, the data fields, and the values of the body, each
 * summed from the records of the range's cache for the items its row and column show.
 */
public class PivotTableReader
{

    public PivotTableReader(Object reader, R.Sheet sheet, PivotCacheReader caches)
    {
        m_caches = caches;
    }

    public void read(PivotRange range, Element definition)
    {
        // A missing cacheId looks up -1. Without a cache or a location, the range is left as it
        // was.
        PivotCache cache = m_caches.get(PivotCacheReader.intAttribute(definition, "cacheId", -1));
        Element location = PivotCacheReader.child(definition, "location");
        if(cache == null || location == null)
            return;
        R.CellRange area = range.m_area;
        // ref is one cell such as A3 or two ends such as A3:D10. A single cell makes a one-cell
        // area.
        String[] ends = location.getAttribute("ref").split(":");
        int[] first = cell(ends[0]);
        int[] last = ends.length > 1 ? cell(ends[1]) : first;
        area.set(first[0], first[1], last[0], last[1]);
        Element fields = PivotCacheReader.child(definition, "pivotFields");
        if(fields != null)
            for(Element fieldNode : PivotCacheReader.children(fields, "pivotField"))
            {
                Element itemsNode = PivotCacheReader.child(fieldNode, "items");
                ArrayList<Element> items = itemsNode == null ? new ArrayList<Element>() : PivotCacheReader.children(itemsNode, "item");
                int[] anItems = new int[items.size()];
                for(int i = 0; i < anItems.length; i++)
                    anItems[i] = items.get(i).hasAttribute("t") ? -1 : PivotCacheReader.intAttribute(items.get(i), "x", -1);
                // Pivot fields pair with cache fields by position, so the count of fields added so
                // far is the cache field index.
                range.m_fields.add(new PivotField(cache.getField(range.m_fields.size()), anItems, "1".equals(fieldNode.getAttribute("autoShow")) || "true".equals(fieldNode.getAttribute("autoShow"))));
            }
        int[] rowFields = axisFields(definition, "rowFields");
        int[] colFields = axisFields(definition, "colFields");
        range.m_nRowFields = rowFields.length;
        range.m_nColFields = colFields.length;
        ArrayList<Element> dataFields = new ArrayList<Element>();
        if(PivotCacheReader.child(definition, "dataFields") != null)
            dataFields = PivotCacheReader.children(PivotCacheReader.child(definition, "dataFields"), "dataField");
        ArrayList<Line> rows = lines(definition, "rowItems");
        ArrayList<Line> cols = lines(definition, "colItems");
        // firstDataRow and firstDataCol are offsets from the area's top-left. For example, an area
        // starting at row 2 with firstDataRow 1 puts the first body line at row 3.
        int nFirstRow = area.getRow1() + PivotCacheReader.intAttribute(location, "firstDataRow", 0);
        int nFirstCol = area.getCol1() + PivotCacheReader.intAttribute(location, "firstDataCol", 0);
        int nWidth = area.getCol2() - area.getCol1() + 1;
        // The body holds one slot per cell, row by row, as PivotNameSource reads it. A 3 by 4 area
        // gets 12 slots, and a cell not given a value stays null.
        range.m_body.clear();
        for(int i = (area.getRow2() - area.getRow1() + 1) * nWidth; i > 0; i--)
            range.m_body.add(null);
        // Lines that run past the area's bottom or right edge are dropped, which keeps every body
        // index inside the list.
        for(int r = 0; r < rows.size() && nFirstRow + r <= area.getRow2(); r++)
            for(int c = 0; c < cols.size() && nFirstCol + c <= area.getCol2(); c++)
            {
                Line row = rows.get(r);
                Line col = cols.get(c);
                if(row.m_sType.equals("blank") || col.m_sType.equals("blank"))
                    continue;
                ArrayList<String> names = new ArrayList<String>();
                ArrayList<CellValue> values = new ArrayList<CellValue>();
                ArrayList<Integer> indexes = new ArrayList<Integer>();
                // Both axes append to the same lists, rows first. pairs returns -1 unless its axis
                // holds the data position, so max picks the index from whichever axis has it.
                int nData = Math.max(pairs(range, rowFields, row, names, values, indexes), pairs(range, colFields, col, names, values, indexes));
                // When neither axis holds the data position, the i attributes of the two lines are
                // added to give the data field.
                if(nData < 0)
                    nData = row.m_nData + col.m_nData;
                // A data field index past the list, as when there are no dataFields, leaves the
                // slot null.
                if(nData >= dataFields.size())
                    continue;
                Element dataField = dataFields.get(nData);
                int nSource = PivotCacheReader.intAttribute(dataField, "fld", 0);
                PivotRange.Entry entry = new PivotRange.Entry();
                entry.m_sourceField = cache.getField(nSource).m_sName;
                // Without a name attribute the summary name is the source field's name, so
                // findBodyEntry matches either.
                entry.m_dataField = dataField.hasAttribute("name") ? dataField.getAttribute("name") : entry.m_sourceField;
                entry.m_fields = names.toArray(new String[0]);
                entry.m_items = values.toArray(new CellValue[0]);
                entry.m_value = summarize(cache, indexes, entry.m_items, nSource, dataField.getAttribute("subtotal"));
                // For example, with nWidth 4, a data start one row and one column in, and r 0, c
                // 2, the slot is 1*4+3=7.
                range.m_body.set((nFirstRow + r - area.getRow1()) * nWidth + nFirstCol + c - area.getCol1(), entry);
            }
    }

    /**
     * A row or column of the range as rowItems or colItems give it: its type, its data field and
     * the items of the fields of its axis, as indexes into each field's items, outer field first.
     */
    static class Line
    {
        String m_sType;
        int m_nData;
        int[] m_anPath;
    }

    private static ArrayList<Line> lines(Element definition, String sTag)
    {
        ArrayList<Line> lines = new ArrayList<Line>();
        Element node = PivotCacheReader.child(definition, sTag);
        int[] previous = new int[0];
        if(node != null)
            for(Element i : PivotCacheReader.children(node, "i"))
            {
                Line line = new Line();
                // A line without t is a data line. A missing i means data field 0.
                line.m_sType = i.hasAttribute("t") ? i.getAttribute("t") : "data";
                line.m_nData = PivotCacheReader.intAttribute(i, "i", 0);
                // the first r items repeat those of the line before
                int nRepeat = PivotCacheReader.intAttribute(i, "r", 0);
                ArrayList<Element> xs = PivotCacheReader.children(i, "x");
                // A grand line has an empty path, so it adds no items and sums every record.
                // Otherwise the first r entries are copied from the previous path and the x values
                // follow. For example, previous [2,5] with r 1 and one x of 3 gives [2,3].
                line.m_anPath = new int[line.m_sType.equals("grand") ? 0 : nRepeat + xs.size()];
                for(int k = 0; k < line.m_anPath.length; k++)
                    line.m_anPath[k] = k < nRepeat ? previous[k] : PivotCacheReader.intAttribute(xs.get(k - nRepeat), "v", 0);
                previous = line.m_anPath;
                lines.add(line);
            }
        // An axis without items still gets one data line with an empty path, so read's loops run
        // once for it and the other axis alone chooses the items.
        if(lines.isEmpty())
        {
            Line line = new Line();
            line.m_sType = "data";
            line.m_anPath = new int[0];
            lines.add(line);
        }
        return lines;
    }

    private static int[] axisFields(Element definition, String sTag)
    {
        Element node = PivotCacheReader.child(definition, sTag);
        ArrayList<Element> fields = node == null ? new ArrayList<Element>() : PivotCacheReader.children(node, "field");
        int[] anFields = new int[fields.size()];
        for(int i = 0; i < anFields.length; i++)
            anFields[i] = PivotCacheReader.intAttribute(fields.get(i), "x", 0);
        return anFields;
    }

    /**
     * Adds the field names, items and cache field indexes of line to the lists; returns the data
     * field that line's data position (field -2) gives, or -1.
     */
    private static int pairs(PivotRange range, int[] anFields, Line line, ArrayList<String> names, ArrayList<CellValue> values, ArrayList<Integer> indexes)
    {
        int nData = -1;
        // Only positions that both the path and the axis fields cover are used.
        for(int k = 0; k < line.m_anPath.length && k < anFields.length; k++)
        {
            if(anFields[k] < 0)
            {
                nData = line.m_anPath[k];
                continue;
            }
            PivotField field = range.m_fields.get(anFields[k]);
            int nItem = field.m_anItems[line.m_anPath[k]];
            // A subtotal item adds no filter for its field, so the value sums over all of that
            // field's items.
            if(nItem < 0)
                continue;
            names.add(field.getCacheField().m_sName);
            values.add(field.getCacheField().getItem(nItem).m_value);
            // The pivot field index doubles as the cache field index because read pairs fields by
            // position. summarize uses it to pick the record's value.
            indexes.add(Integer.valueOf(anFields[k]));
        }
        return nData;
    }

    /**
     * The subtotal function sFunction (sum when empty) of field nSource over the records whose
     * fields at indexes hold the items; empty when no record does.
     */
    private static CellValue summarize(PivotCache cache, ArrayList<Integer> indexes, CellValue[] items, int nSource, String sFunction)
    {
        double fSum = 0.0D, fSquares = 0.0D, fProduct = 1.0D, fMin = Double.MAX_VALUE, fMax = -Double.MAX_VALUE;
        int nCount = 0, nNumbers = 0;
    records:
        for(CellValue[] record : cache.m_records)
        {
            // A record counts only when it equals every item in its field. With no items every
            // record counts, which gives the grand total.
            for(int k = 0; k < items.length; k++)
                if(!items[k].equals(record[indexes.get(k).intValue()]))
                    continue records;
            CellValue value = record[nSource];
            // Missing and empty values are skipped. Non-empty values of any type add to nCount,
            // while only numbers enter the sums.
            if(value == null || value.isEmpty())
                continue;
            nCount++;
            if(!value.isNumber())
                continue;
            double f = value.m_nNumber;
            nNumbers++;
            fSum += f;
            fSquares += f * f;
            fProduct *= f;
            fMin = Math.min(fMin, f);
            fMax = Math.max(fMax, f);
        }
        CellValue result = new CellValue();
        // When no matching record has a value, the result is left empty.
        if(nCount == 0)
            return result;
        switch(sFunction)
        {
        case "count":
            result.setValue(nCount);
            break;

        case "countNums":
            result.setValue(nNumbers);
            break;

        case "average":
            // An average over no numbers gives an error value.
            if(nNumbers == 0)
                result.setError((short)2);
            else
                result.setValue(fSum / nNumbers);
            break;

        case "max":
            // max, min and product give 0 when the matching values hold no number.
            result.setValue(nNumbers == 0 ? 0.0D : fMax);
            break;

        case "min":
            result.setValue(nNumbers == 0 ? 0.0D : fMin);
            break;

        case "product":
            result.setValue(nNumbers == 0 ? 0.0D : fProduct);
            break;

        case "stdDev":
        case "var":
        case "stdDevp":
        case "varp":
            // Names ending in p divide by nNumbers, the others by nNumbers - 1. For example, the
            // numbers 2 and 4 give fSquares 20 and fSum 6, so 20 - 36/2 = 2, var is 2 and varp is
            // 1.
            int n = sFunction.endsWith("p") ? nNumbers : nNumbers - 1;
            double fVar = (fSquares - fSum * fSum / nNumbers) / n;
            if(n <= 0)
                result.setError((short)2);
            else
                result.setValue(sFunction.startsWith("std") ? Math.sqrt(fVar) : fVar);
            break;

        // This covers sum, and a missing subtotal attribute, which getAttribute returns as an
        // empty string.
        default:
            result.setValue(fSum);
            break;
        }
        return result;
    }

    /**
     * The row and column of a cell reference such as B12.
     */
    private static int[] cell(String sRef)
    {
        int nCol = 0, i = 0;
        // Letters count in base 26 with A as 1. For example, AB12 gives column 1*26+2 = 28,
        // returned as 27 counted from zero, and row 11.
        for(; i < sRef.length() && Character.isLetter(sRef.charAt(i)); i++)
            nCol = nCol * 26 + Character.toUpperCase(sRef.charAt(i)) - 'A' + 1;
        return new int[] { Integer.parseInt(sRef.substring(i)) - 1, nCol - 1 };
    }

    private final PivotCacheReader m_caches;
}
