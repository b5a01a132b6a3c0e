package V;

import static org.junit.Assert.*;

import BI.E_2;
import BI.T_2;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

import R.IK;
import R.TI;

public class PivotTest
{
    static Element xml(String text) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
    }

    static final String DEFINITION = "<pivotCacheDefinition r:id=\"rId1\" recordCount=\"5\">"
        + "<cacheSource type=\"worksheet\"><worksheetSource ref=\"A1:C6\" sheet=\"Data\"/></cacheSource>"
        + "<cacheFields count=\"3\">"
        + "<cacheField name=\"Region\"><sharedItems count=\"2\"><s v=\"North\"/><s v=\"South\"/></sharedItems></cacheField>"
        + "<cacheField name=\"Product\"><sharedItems count=\"2\"><s v=\"A\"/><s v=\"B\"/></sharedItems></cacheField>"
        + "<cacheField name=\"Sales\"><sharedItems containsNumber=\"1\" minValue=\"3\" maxValue=\"20\"/></cacheField>"
        + "</cacheFields></pivotCacheDefinition>";

    static final String RECORDS = "<pivotCacheRecords count=\"5\">"
        + "<r><x v=\"0\"/><x v=\"0\"/><n v=\"10\"/></r>"
        + "<r><x v=\"0\"/><x v=\"1\"/><n v=\"20\"/></r>"
        + "<r><x v=\"1\"/><x v=\"0\"/><n v=\"5\"/></r>"
        + "<r><x v=\"1\"/><x v=\"1\"/><n v=\"7\"/></r>"
        + "<r><x v=\"0\"/><x v=\"0\"/><n v=\"3\"/></r>"
        + "</pivotCacheRecords>";

    // rows A5:A6 North and South, columns B4:C4 A and B, totals in row 7 and column D
    static final String TABLE = "<pivotTableDefinition name=\"PivotTable1\" cacheId=\"7\" dataCaption=\"Values\">"
        + "<location ref=\"A3:D7\" firstHeaderRow=\"1\" firstDataRow=\"2\" firstDataCol=\"1\"/>"
        + "<pivotFields count=\"3\">"
        + "<pivotField axis=\"axisRow\" showAll=\"0\"><items count=\"3\"><item x=\"0\"/><item x=\"1\"/><item t=\"default\"/></items></pivotField>"
        + "<pivotField axis=\"axisCol\" showAll=\"0\"><items count=\"3\"><item x=\"0\"/><item x=\"1\"/><item t=\"default\"/></items></pivotField>"
        + "<pivotField dataField=\"1\" showAll=\"0\"/>"
        + "</pivotFields>"
        + "<rowFields count=\"1\"><field x=\"0\"/></rowFields>"
        + "<rowItems count=\"3\"><i><x/></i><i><x v=\"1\"/></i><i t=\"grand\"><x/></i></rowItems>"
        + "<colFields count=\"1\"><field x=\"1\"/></colFields>"
        + "<colItems count=\"3\"><i><x/></i><i><x v=\"1\"/></i><i t=\"grand\"><x/></i></colItems>"
        + "<dataFields count=\"1\"><dataField name=\"Sum of Sales\" fld=\"2\" baseField=\"0\" baseItem=\"0\"/></dataFields>"
        + "</pivotTableDefinition>";

    /**
     * Reads the cache and the table as the .xlsx reader does and returns the table's sheet.
     */
    static IK readPivot() throws Exception
    {
        TI book = new TI();
        IK sheet = book.getSheet(0);
        WD caches = new WD(book);
        UZ cache = book.makePivotCache();
        caches.add(7, cache);
        assertSame(cache, caches.read(book.getPivotCache(cache.getIndex()), xml(DEFINITION), xml(RECORDS)));
        new FJ(null, sheet, caches).read(sheet.makePivotRange(), xml(TABLE));
        return sheet;
    }

    static String value(IK sheet, String formula) throws Exception
    {
        E_2 locale = sheet.m_book.getGroup().getBasicLocaleInfo();
        sheet.enter(null, locale, 19, 5, new T_2(formula));
        T_2 out = new T_2();
        sheet.getCellText(19, 5, false, out);
        return out.toString();
    }

    // J12
    @Test
    public void getPivotDataGivesTheValueThePivotTableShows() throws Exception
    {
        IK sheet = readPivot();
        assertEquals("13", value(sheet, "=GETPIVOTDATA(\"Sales\",A3,\"Region\",\"North\",\"Product\",\"A\")"));
        assertEquals("7", value(sheet, "=GETPIVOTDATA(\"Sum of Sales\",C6,\"Product\",\"B\",\"Region\",\"South\")"));
        assertEquals("33", value(sheet, "=GETPIVOTDATA(\"Sales\",$A$3,\"Region\",\"North\")"));
        assertEquals("45", value(sheet, "=GETPIVOTDATA(\"Sales\",D7)"));
        assertEquals("45", value(sheet, "=GETPIVOTDATA(A3,\"Sales\")"));
    }

    @Test
    public void getPivotDataGivesRefForWhatTheTableLacks() throws Exception
    {
        IK sheet = readPivot();
        assertEquals("#REF!", value(sheet, "=GETPIVOTDATA(\"Sales\",A3,\"Region\",\"East\")"));
        assertEquals("#REF!", value(sheet, "=GETPIVOTDATA(\"Sales\",A3,\"Year\",\"North\")"));
        assertEquals("#REF!", value(sheet, "=GETPIVOTDATA(\"Cost\",A3)"));
        assertEquals("#REF!", value(sheet, "=GETPIVOTDATA(\"Sales\",E3,\"Region\",\"North\")"));
    }
}
