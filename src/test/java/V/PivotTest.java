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

    // J47
    @Test
    public void layoutModesPickTheirStrategyAndACopyKeepsTheSettings() throws Exception
    {
        CJ range = readPivot().getPivotRangeImpl(0);
        X_2 layout = range.m_layout;
        assertTrue(layout.isClassic());
        assertTrue(layout.getStrategy() instanceof W.I_2);
        assertTrue(layout.wantTopSubtotalsFlag());
        assertEquals(3, layout.getFieldCount());
        assertEquals("Product", layout.getField(1).v().m_sName);
        assertFalse(layout.wantAutoShowForField(0));
        assertTrue(layout.createRangeStrategy() instanceof W.Z_2);

        Class<?>[] strategies = { W.I_2.class, W.B_2.class, W.F_2.class, W.J_2.class, W.S_2.class, W.A_2.class,
            W.E_2.class, W.G_2.class, W.H_2.class, W.K_2.class, W.D_2.class, W.L_2.class, W.N_2.class, W.O_2.class,
            W.P_2.class, W.Q_2.class, W.R_2.class, W.T_2.class, W.U_2.class, W.V_2.class, W.M_2.class, W.C_2.class };
        for(short mode = 0; mode < strategies.length; mode++)
        {
            layout.setIndentedMode(mode);
            assertSame(strategies[mode], layout.getStrategy().getClass());
            assertEquals(mode >= 1 && mode <= 10, layout.isIndentedFlag());
            assertEquals(mode >= 1 && mode <= 10 ? S_2.EBlankLines.eAfterItems : S_2.EBlankLines.eNone, layout.blankLinesMode());
            assertEquals(mode == 0, layout.isClassic());
        }
        assertTrue(layout.isMode21());
        layout.setIndentedMode((short)22);
        assertTrue(layout.getStrategy() instanceof W.I_2);
        assertFalse(layout.isClassic() || layout.isModeFirstToTenth() || layout.isModeEleventhToTwentieth());

        layout.setIndentedMode((short)14);
        layout.setLabel("Sales by region");
        layout.setCopy(true);
        layout.setDstCopy(false);
        CJ copy = (CJ)range.getDstCopy(BI.EI_2.getCopyInfo());
        assertNotSame(range, copy);
        assertEquals(range.getBounds(), copy.getBounds());
        X_2 copied = copy.m_layout;
        assertSame(copy, copied.getPivotRange());
        assertEquals(14, copied.getIndentedMode());
        assertTrue(copied.getStrategy() instanceof W.P_2);
        assertTrue(copied.isModeEleventhToTwentieth());
        assertEquals("Sales by region", copied.getLabel());
        assertTrue(copied.isCopy());
        assertFalse(copied.isDstCopy() || copied.isClassic());
    }

    static JB field(String name, double... values)
    {
        BZ cacheField = new BZ(name);
        for(double value : values)
        {
            BI.AS item = new BI.AS();
            item.setValue(value);
            cacheField.m_items.add(new BZ.Item(item));
        }
        return new JB(cacheField, new int[0], false);
    }

    @Test
    public void dateGroupingKeepsItsStepsAndDatesAndChecksThem() throws Exception
    {
        BI.CC group = new TI().getGroup();
        // 5 January and 28 February 2024
        JB dates = field("Date", 45296, 45350);
        YC grouping = (YC)YC.I(group);
        grouping.Z(dates);
        assertArrayEquals(new String[] { "Seconds", "Minutes", "Hours", "Days", "Months", "Quarters", "Years" }, grouping.getDateTypeTitles());
        assertTrue(grouping.isDateTypeEnabled(XC.EDateType.eMonths));
        assertFalse(grouping.allowIncrementAdjustment());
        assertEquals("1/5/2024", grouping.getInitialValueAsString());
        assertEquals("2/28/2024", grouping.getFinalValueAsString());
        assertTrue(grouping.wantsDefaultInitialValue());

        grouping.setInitialValue("1/10/2024");
        assertEquals(45301, grouping.getInitialValue(), 0);
        assertFalse(grouping.wantsDefaultInitialValue());
        grouping.setFinalValue("2024-02-20 12:00");
        assertEquals("2/20/2024 12:00", grouping.getFinalValueAsString());
        for(String bad : new String[] { "2/30/2024", "13/1/2024", "soon" })
            try
            {
                grouping.setInitialValue(bad);
                fail(bad);
            }
            catch(BI.OC expected)
            {
            }
        assertEquals(45301, grouping.getInitialValue(), 0);

        grouping.setDateTypeEnabled(XC.EDateType.eMonths, false);
        grouping.setDateTypeEnabled(XC.EDateType.eDays, true);
        assertTrue(grouping.allowIncrementAdjustment());
        grouping.setIncrement(7);
        grouping.setDateTypeEnabled(XC.EDateType.eYears, true);
        assertFalse(grouping.allowIncrementAdjustment());
        grouping.I(dates);

        // the field keeps days and, chained after it, years
        YC again = (YC)YC.I(group);
        again.Z(dates);
        assertTrue(again.isDateTypeEnabled(XC.EDateType.eDays) && again.isDateTypeEnabled(XC.EDateType.eYears));
        assertFalse(again.isDateTypeEnabled(XC.EDateType.eMonths));
        assertEquals("1/10/2024", again.getInitialValueAsString());
        assertEquals(1, again.getIncrement(), 0);
    }

    @Test
    public void numberGroupingTakesAPowerOfTenAndRefusesAnEmptyRange() throws Exception
    {
        BI.CC group = new TI().getGroup();
        JB amounts = field("Amount", 0, 120, 250);
        YC grouping = (YC)YC.Z(group);
        grouping.Z(amounts);
        assertEquals(XC.EType.eNumeric, grouping.getType());
        assertEquals("10", grouping.getIncrementAsString());
        assertTrue(grouping.allowIncrementAdjustment());
        grouping.setFinalValue("200");
        assertEquals(200, grouping.getFinalValue(), 0);
        try
        {
            grouping.setFinalValue("1e7");
            fail();
        }
        catch(BI.OC expected)
        {
        }
        grouping.setIncrement(50);
        grouping.I(amounts);
        YC again = (YC)YC.Z(group);
        again.Z(amounts);
        assertEquals(200, again.getFinalValue(), 0);
        assertEquals(50, again.getIncrement(), 0);
        assertFalse(again.wantsDefaultFinalValue());

        grouping.setInitialValue(300);
        try
        {
            grouping.I(amounts);
            fail();
        }
        catch(JC expected)
        {
        }
    }
}
