/*
 * Exercises pivot tables loaded from a workbook resource and the grouping settings of pivot
 * fields. The GETPIVOTDATA tests write formulas into one scratch cell on the pivot sheet and read
 * back the shown text. They expect numbers for items the table holds and #REF! for a field, item,
 * value name or cell outside the table. The layout test steps the indented mode through each mode
 * value, checks the strategy class and flags it selects, then copies the range and checks that the
 * settings carry over. The grouping tests load settings from synthetic fields, parse and reject
 * start, end and step values, apply them back, and require that failing calls release the group
 * lock.
 */
package V;

import static org.junit.Assert.*;

import BI.LocaleInfo;
import BI.TextBuffer;

import org.junit.Test;

import R.Sheet;
import R.Book;

public class PivotTest
{
    /**
     * Reads pivot.xlsx, whose sheet Pivot holds a pivot table at A3:D7 over the records of sheet
     * Data: Region in rows, Product in columns, the sum of Sales in the body.
     */
    static Sheet readPivot() throws Exception
    {
        Book book = new Book();
        R.BookReader.read(new java.io.File(PivotTest.class.getResource("pivot.xlsx").toURI()).getPath(), book);
        // Index 1 is returned as the pivot sheet; the #REF! test reads the same kind of formula on
        // index 0, where A3 yields no pivot value.
        return book.getSheet(1);
    }

    static String value(Sheet sheet, String formula) throws Exception
    {
        LocaleInfo locale = sheet.m_book.getGroup().getBasicLocaleInfo();
        // Every formula goes to the same cell, row 19 and column 5 (F20), so each call overwrites
        // the previous entry and the text read back belongs to the latest formula.
        sheet.enter(null, locale, 19, 5, new TextBuffer(formula));
        TextBuffer out = new TextBuffer();
        sheet.getCellText(19, 5, false, out);
        return out.toString();
    }

    @Test
    public void getPivotDataGivesTheValueThePivotTableShows() throws Exception
    {
        Sheet sheet = readPivot();
        sheet.m_book.forceRecalc();
        TextBuffer out = new TextBuffer();
        sheet.getCellText(2, 6, false, out);
        assertEquals("13", out.toString());
        // The same buffer is passed again, and the expected 12 rather than 1312 shows getCellText
        // replaces its contents instead of appending.
        sheet.getCellText(3, 6, false, out);
        assertEquals("12", out.toString());
        // The table can be named by any cell inside it, such as C6, or by its corner $A$3, and the
        // lowercase sales, product and north in the next lines show that names and items match
        // regardless of case.
        assertEquals("7", value(sheet, "=GETPIVOTDATA(\"Sum of Sales\",C6,\"Product\",\"B\",\"Region\",\"South\")"));
        assertEquals("18", value(sheet, "=GETPIVOTDATA(\"sales\",$A$3,\"product\",\"A\")"));
        // With no field and item pairs, and with the first two arguments in the other order, the
        // result is the table's total of 45.
        assertEquals("45", value(sheet, "=GETPIVOTDATA(A3,\"Sales\")"));
        assertEquals("33", value(sheet, "=GETPIVOTDATA(\"Sales\",$A$3,\"region\",\"north\")"));
    }

    @Test
    public void getPivotDataGivesRefForWhatTheTableLacks() throws Exception
    {
        Sheet sheet = readPivot();
        // East is no Region item, Year no field and Cost no value field, E3 lies right of the
        // A3:D7 table, and A3 on the other sheet belongs to no table; each case gives #REF!.
        assertEquals("#REF!", value(sheet, "=GETPIVOTDATA(\"Sales\",A3,\"Region\",\"East\")"));
        assertEquals("#REF!", value(sheet, "=GETPIVOTDATA(\"Sales\",A3,\"Year\",\"North\")"));
        assertEquals("#REF!", value(sheet, "=GETPIVOTDATA(\"Cost\",A3)"));
        assertEquals("#REF!", value(sheet, "=GETPIVOTDATA(\"Sales\",E3,\"Region\",\"North\")"));
        assertEquals("#REF!", value(sheet.m_book.getSheet(0), "=GETPIVOTDATA(\"Sales\",A3)"));
    }

    @Test
    public void layoutModesPickTheirStrategyAndACopyKeepsTheSettings() throws Exception
    {
        // Index 0 takes the sheet's first pivot range, the A3:D7 table described above.
        PivotRange range = readPivot().getPivotRangeImpl(0);
        PivotLayout layout = range.m_layout;
        assertTrue(layout.isClassic());
        assertTrue(layout.getStrategy() instanceof W.DefaultLayout);
        assertTrue(layout.wantTopSubtotalsFlag());
        assertEquals(3, layout.getFieldCount());
        assertEquals("Product", layout.getField(1).getCacheField().m_sName);
        assertFalse(layout.wantAutoShowForField(0));
        // createRangeStrategy yields an area strategy, a different class from the DefaultLayout
        // that getStrategy returns in the same mode.
        assertTrue(layout.createRangeStrategy() instanceof W.AreaLayoutStrategy);

        // The array index is the indented mode value: 0 selects the default layout, 1 to 10 the
        // report layouts, 11 to 20 the table layouts and 21 the plain layout.
        Class<?>[] strategies = { W.DefaultLayout.class, W.ReportLayout1.class, W.ReportLayout2.class, W.ReportLayout3.class, W.ReportLayout4.class, W.ReportLayout5.class,
            W.ReportLayout6.class, W.ReportLayout7.class, W.ReportLayout8.class, W.ReportLayout9.class, W.ReportLayout10.class, W.TableLayout1.class, W.TableLayout2.class, W.TableLayout3.class,
            W.TableLayout4.class, W.TableLayout5.class, W.TableLayout6.class, W.TableLayout7.class, W.TableLayout8.class, W.TableLayout9.class, W.TableLayout10.class, W.PlainLayout.class };
        for(short mode = 0; mode < strategies.length; mode++)
        {
            layout.setIndentedMode(mode);
            assertSame(strategies[mode], layout.getStrategy().getClass());
            // Only modes 1 to 10 set the indented flag and blank lines after items, every other
            // mode has no blank lines, and only mode 0 counts as classic.
            assertEquals(mode >= 1 && mode <= 10, layout.isIndentedFlag());
            assertEquals(mode >= 1 && mode <= 10 ? ReportLayoutStrategy.EBlankLines.eAfterItems : ReportLayoutStrategy.EBlankLines.eNone, layout.blankLinesMode());
            assertEquals(mode == 0, layout.isClassic());
        }
        // After the loop the last mode set is 21, the plain layout.
        assertTrue(layout.isMode21());
        // 22 is past the array; it falls back to the default strategy yet counts as neither
        // classic nor in either numbered range.
        layout.setIndentedMode((short)22);
        assertTrue(layout.getStrategy() instanceof W.DefaultLayout);
        assertFalse(layout.isClassic() || layout.isModeFirstToTenth() || layout.isModeEleventhToTwentieth());

        // Mode 14 is in the 11 to 20 range and maps to TableLayout4 in the array, which the copy
        // must keep along with the label and flags.
        layout.setIndentedMode((short)14);
        layout.setLabel("Sales by region");
        layout.setCopy(true);
        layout.setDstCopy(false);
        PivotRange copy = (PivotRange)range.getDstCopy(BI.CopyContext.getCopyInfo());
        assertNotSame(range, copy);
        assertEquals(range.getBounds(), copy.getBounds());
        PivotLayout copied = copy.m_layout;
        // The copied layout points back to the new range, not to the range it was copied from.
        assertSame(copy, copied.getPivotRange());
        assertEquals(14, copied.getIndentedMode());
        assertTrue(copied.getStrategy() instanceof W.TableLayout4);
        assertTrue(copied.isModeEleventhToTwentieth());
        assertEquals("Sales by region", copied.getLabel());
        assertTrue(copied.isCopy());
        assertFalse(copied.isDstCopy() || copied.isClassic());
    }

    static PivotField field(String name, double... values)
    {
        CacheField cacheField = new CacheField(name);
        for(double value : values)
        {
            BI.CellValue item = new BI.CellValue();
            item.setValue(value);
            cacheField.m_items.add(new CacheField.Item(item));
        }
        return new PivotField(cacheField, new int[0], false);
    }

    @Test
    public void dateGroupingKeepsItsStepsAndDatesAndChecksThem() throws Exception
    {
        BI.Group group = new Book().getGroup();
        // 5 January and 28 February 2024
        PivotField dates = field("Date", 45296, 45350);
        GroupingSettingsImpl grouping = (GroupingSettingsImpl)GroupingSettingsImpl.createDateGrouping(group);
        grouping.loadFrom(dates);
        // A date grouping offers seven steps, from seconds to years, so valid type indexes run
        // from 0 to 6.
        assertArrayEquals(new String[] { "Seconds", "Minutes", "Hours", "Days", "Months", "Quarters", "Years" }, grouping.getDateTypeTitles());
        assertTrue(grouping.isDateTypeEnabled(GroupingSettings.EDateType.eMonths));
        // Right after loading, months are enabled and no step size may be set.
        assertFalse(grouping.allowIncrementAdjustment());
        // Start and end default to the smallest and largest items of the field, shown as
        // month/day/year.
        assertEquals("1/5/2024", grouping.getInitialValueAsString());
        assertEquals("2/28/2024", grouping.getFinalValueAsString());
        assertTrue(grouping.wantsDefaultInitialValue());

        grouping.setInitialValue("1/10/2024");
        // A parsed start is stored as a day serial: 1/10/2024 is five days after 45296, giving
        // 45301.
        assertEquals(45301, grouping.getInitialValue(), 0);
        assertFalse(grouping.wantsDefaultInitialValue());
        // An ISO-style date with a time is also accepted and is shown back as month/day/year with
        // the time.
        grouping.setFinalValue("2024-02-20 12:00");
        assertEquals("2/20/2024 12:00", grouping.getFinalValueAsString());
        // An impossible day, a month of 13 and text that is not a date are each refused, and the
        // start of 45301 set earlier stays unchanged.
        for(String bad : new String[] { "2/30/2024", "13/1/2024", "soon" })
            try
            {
                grouping.setInitialValue(bad);
                fail(bad);
            }
            catch(BI.UnexpectedException expected)
            {
            }
        assertEquals(45301, grouping.getInitialValue(), 0);

        // With months off and days on, days is the only enabled unit and a step may be set;
        // enabling years as well takes that away again.
        grouping.setDateTypeEnabled(GroupingSettings.EDateType.eMonths, false);
        grouping.setDateTypeEnabled(GroupingSettings.EDateType.eDays, true);
        assertTrue(grouping.allowIncrementAdjustment());
        grouping.setIncrement(7);
        grouping.setDateTypeEnabled(GroupingSettings.EDateType.eYears, true);
        assertFalse(grouping.allowIncrementAdjustment());
        grouping.applyTo(dates);

        // the field keeps days and, chained after it, years
        GroupingSettingsImpl again = (GroupingSettingsImpl)GroupingSettingsImpl.createDateGrouping(group);
        again.loadFrom(dates);
        assertTrue(again.isDateTypeEnabled(GroupingSettings.EDateType.eDays) && again.isDateTypeEnabled(GroupingSettings.EDateType.eYears));
        assertFalse(again.isDateTypeEnabled(GroupingSettings.EDateType.eMonths));
        assertEquals("1/10/2024", again.getInitialValueAsString());
        // The step of 7, set while only days was enabled, is not what reloads: with years enabled
        // too, the increment reads back as 1.
        assertEquals(1, again.getIncrement(), 0);
    }

    /**
     * Lets the lock test collect calls that throw checked exceptions as lambdas and method
     * references, which Runnable would not allow.
     */
    interface Call
    {
        void run() throws Exception;
    }

    // A call that throws must still release the group's lock, so that another thread can take it.
    @Test
    public void groupingCallsThatThrowReleaseTheLock() throws Exception
    {
        BI.Group group = new Book().getGroup();
        GroupingSettingsImpl numbers = (GroupingSettingsImpl)GroupingSettingsImpl.createNumericGrouping(group);
        GroupingSettingsImpl dates = (GroupingSettingsImpl)GroupingSettingsImpl.createDateGrouping(group);
        // Each call is invalid: date-type queries on a numeric grouping, type indexes -1 and 7
        // outside the seven date steps, and text that parses as neither number nor date.
        Call[] calls = { numbers::getDateTypeTitles, numbers::getDateTypeTitleCount,
            () -> numbers.isDateTypeEnabled(0), () -> dates.isDateTypeEnabled(7), () -> numbers.isDateTypeEnabled(GroupingSettings.EDateType.eDays),
            () -> dates.setDateTypeEnabled(-1, true), () -> numbers.setDateTypeEnabled(GroupingSettings.EDateType.eDays, true),
            () -> numbers.setFinalValue("many"), () -> numbers.setIncrement("ten"), () -> dates.setInitialValue("soon") };
        for(Call call : calls)
        {
            try
            {
                call.run();
                fail();
            }
            catch(Exception expected)
            {
            }
            // A second thread takes and releases the lock; if the failed call left it held, that
            // thread blocks, is still alive after the five-second join, and the assertion fails.
            Thread other = new Thread(() -> { group.getLock(); group.releaseLock(); });
            // As a daemon, a thread stuck on the lock cannot keep the JVM from exiting.
            other.setDaemon(true);
            other.start();
            other.join(5000);
            assertFalse(other.isAlive());
        }
    }

    @Test
    public void numberGroupingTakesAPowerOfTenAndRefusesAnEmptyRange() throws Exception
    {
        BI.Group group = new Book().getGroup();
        PivotField amounts = field("Amount", 0, 120, 250);
        GroupingSettingsImpl grouping = (GroupingSettingsImpl)GroupingSettingsImpl.createNumericGrouping(group);
        grouping.loadFrom(amounts);
        assertEquals(GroupingSettings.EType.eNumeric, grouping.getType());
        // For items 0, 120 and 250 the default step is 10.
        assertEquals("10", grouping.getIncrementAsString());
        assertTrue(grouping.allowIncrementAdjustment());
        grouping.setFinalValue("200");
        assertEquals(200, grouping.getFinalValue(), 0);
        try
        {
            // 1e7 is refused while 200 was accepted, and the end stays at 200, which applyTo then
            // stores.
            grouping.setFinalValue("1e7");
            fail();
        }
        catch(BI.UnexpectedException expected)
        {
        }
        grouping.setIncrement(50);
        grouping.applyTo(amounts);
        GroupingSettingsImpl again = (GroupingSettingsImpl)GroupingSettingsImpl.createNumericGrouping(group);
        again.loadFrom(amounts);
        assertEquals(200, again.getFinalValue(), 0);
        assertEquals(50, again.getIncrement(), 0);
        // An end set by hand is stored as non-default, so the reloaded settings report
        // wantsDefaultFinalValue false.
        assertFalse(again.wantsDefaultFinalValue());

        // A start of 300 above the end of 200 leaves an empty range, which applyTo refuses with
        // GroupingException instead of the parse-time UnexpectedException.
        grouping.setInitialValue(300);
        try
        {
            grouping.applyTo(amounts);
            fail();
        }
        catch(GroupingException expected)
        {
        }
    }
}
