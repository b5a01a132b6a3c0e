/*
 * Checks SerialDate's conversion between year, month and day and serial numbers of the 1900 date
 * system, where day 1 is 1900-01-01 and day 60 is the 29 February 1900 that system counts. It also
 * checks the limits on both ends, the round trip over the whole range, and the 1904 base.
 */
package BI;

import static org.junit.Assert.*;

import org.junit.Test;

public class SerialDateTest
{
  private static double serial(int year, int month, int day)
  {
    SerialDate date = new SerialDate();
    date.m_nYear = (short) year;
    date.m_nMonth = (short) month;
    date.m_nDay = (short) day;
    assertTrue(date.dateTimeToNumber());
    return date.m_nNumber;
  }

  @Test
  public void serialNumbersOfThe1900DateSystem()
  {
    assertEquals(1, serial(1900, 1, 1), 0);
    assertEquals(60, serial(1900, 2, 29), 0);
    assertEquals(61, serial(1900, 3, 1), 0);
    assertEquals(45292, serial(2024, 1, 1), 0);
    // Month 14 of 2024 rolls over into February 2025, and day 0 into the last day of the month
    // before.
    assertEquals(serial(2025, 2, 1), serial(2024, 14, 1), 0);
    assertEquals(serial(2023, 12, 31), serial(2024, 1, 0), 0);
    assertEquals(2958465, serial(9999, 12, 31), 0);

    SerialDate date = new SerialDate();
    date.m_nYear = 1899;
    date.m_nMonth = 12;
    date.m_nDay = 31;
    assertFalse(date.dateTimeToNumber());
    assertFalse(date.numberToDate(2958466, 0));
    // every serial number comes back as the date it was made from
    for (int n = 1; n <= 2958465; n += 97) {
      assertTrue(date.numberToDate(n, 0));
      assertEquals(n, serial(date.m_nYear, date.m_nMonth, date.m_nDay), 0);
    }
    assertTrue(date.numberToDate(36585, 0));
    assertEquals("2000-2-29 60", date.m_nYear + "-" + date.m_nMonth + "-" + date.m_nDay + " " + date.getDayOfYear());
    assertTrue(date.numberToDate(0, 1));
    assertEquals("1904-1-1", date.m_nYear + "-" + date.m_nMonth + "-" + date.m_nDay);
    assertFalse(SerialDate.isLeapYear(2100));
    assertEquals(29, SerialDate.getDaysInMonth(2, 2000));
  }
}
