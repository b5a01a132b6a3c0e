/*
 * Formats numbers, dates and text through ValueFormat and compares the text it writes. A format is
 * either made from a built-in format number or parsed from a format code with the group's string
 * parser and a locale. Parsed codes cover percent, literal digits, thousands scaling, sections,
 * conditions and a text section; built-in numbers cover currency, exponents, fractions, dates,
 * times and elapsed hours.
 */
package BI;

import static org.junit.Assert.*;

import org.junit.Test;

public class ValueFormatTest
{
  /**
   * One shared Group supplies the parsers, the locale info and the release of each parser after
   * use.
   */
  private static final Group group = new Group();

  private static String show(ValueFormat format, double value)
  {
    CellValue v = new CellValue();
    v.setValue(value);
    TextBuffer out = new TextBuffer();
    format.format(group, v, out);
    return out.toString();
  }

  private static String show(String code, double value)
  {
    ValueFormat format = new ValueFormat(0, false);
    StringParser text = group.getStringParser(code);
    // The code is the assertion message, so a failure names the code that did not parse.
    assertTrue(code, format.parse(group, text, null, group.getBasicLocaleInfo(0x40000001)));
    group.release(text);
    return show(format, value);
  }

  @Test
  public void numberSectionsPlaceholdersAndScaling()
  {
    assertEquals("0.333333333333333", show(new ValueFormat(0, false), 1.0 / 3));
    assertEquals("-1,234.57", show(new ValueFormat(4, false), -1234.567));
    assertEquals("($1,235)", show(new ValueFormat(5, false), -1234.5));
    assertEquals("12.5%", show("0.0%", 0.125));
    assertEquals("1.23E+04", show(new ValueFormat(11, false), 12345));
    assertEquals("12.3E+3", show(new ValueFormat(48, false), 12345));
    assertEquals("3 1/7", show(new ValueFormat(12, false), 3.142857));
    assertEquals("123-45-6789", show("000-00-0000", 123456789));
    // Each trailing comma divides by 1000, so 1234567 shows as 1.2 before the literal M.
    assertEquals("1.2M", show("#,##0.0,,\"M\"", 1234567));
    assertEquals("zero", show("0;(0);\"zero\"", 0));
    // 1234 fails the [<=100] condition, so the second section formats it.
    assertEquals("1,234", show("[<=100]0.0;#,##0", 1234));
    assertEquals(".5", show("#.##", 0.5));
    // A code with an unclosed quote does not parse.
    assertFalse(new ValueFormat(0, false).parse(group, group.getStringParser("\"open"), null, group.getBasicLocaleInfo()));

    TextBuffer out = new TextBuffer();
    CellValue text = new CellValue();
    text.m_nType = CellValue.eText;
    text.m_text = new TextBuffer("hi");
    ValueFormat withText = new ValueFormat(0, false);
    withText.parse(group, group.getStringParser("0;-0;0;\"<\"@\">\""), null, group.getBasicLocaleInfo());
    withText.format(group, text, out);
    assertEquals("<hi>", out.toString());
    assertTrue(new ValueFormat(6, false).isColor());
    assertFalse(new ValueFormat(5, false).isColor());
  }

  @Test
  public void datesAndTimes()
  {
    assertEquals("1/15/2024", show(new ValueFormat(14, false), 45306));
    assertEquals("2/29/1900", show(new ValueFormat(14, false), 60));
    assertEquals("1/1/1904", show(new ValueFormat(14, true), 0));
    assertEquals("6:30 PM", show(new ValueFormat(18, false), 0.770833333));
    // 0.99999999 of a day rounds up to the next midnight, shown as 12:00:00 AM.
    assertEquals("12:00:00 AM", show(new ValueFormat(19, false), 0.99999999));
    assertEquals("36:00:00", show(new ValueFormat(46, false), 1.5));
    assertEquals("Monday, January 1, 2024 13:05", show("dddd, mmmm d, yyyy hh:mm", 45292.5451389));
    // A negative number cannot be shown as a date, so the field is filled with #.
    assertEquals("########", show(new ValueFormat(14, false), -1));
  }
}
