/*
 * Checks how XmlWriter writes attributes and turns a Calendar into ISO-style date text.
 */
package BI;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class XmlWriterTest
{
  @Test
  public void attributesAndIsoDate()
  {
    StringWriter sw = new StringWriter();
    XmlWriter writer = new XmlWriter(sw);
    writer.write("<c");
    writer.writeAttribute("r", "A1", null);
    // An attribute equal to the default in the last argument is left out, so s=0 and b=false
    // vanish while true is written as 1.
    writer.writeAttribute("s", 0, 0);
    writer.writeAttribute("t", 7, 0);
    writer.writeAttribute("b", false, false);
    writer.writeAttribute("v", true, false);
    writer.write("/>");
    assertEquals("<c r=\"A1\" t=\"7\" v=\"1\" />", sw.toString());

    Calendar c = new GregorianCalendar(2024, Calendar.MARCH, 9, 7, 5, 3);
    assertEquals("2024-03-09T07:05:03", XmlWriter.CalendarToString(c));
    c = new GregorianCalendar(999, Calendar.DECEMBER, 31, 1, 2, 3);
    // Years below 1000 are padded with zeros to four digits.
    assertEquals("0999-12-31T01:02:03", XmlWriter.CalendarToString(c));
  }
}
