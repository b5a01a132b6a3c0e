/*
 * Checks NumberDigits' text for doubles, written with a comma as the decimal mark, and its
 * fraction approximation into whole, numerator and denominator parts.
 */
package BI;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberDigitsTest
{
  private static String text(double d)
  {
    TextBuffer out = new TextBuffer();
    // The Separator built here supplies ',' as the decimal mark, as the expected strings show.
    new NumberDigits().appendDoubleToBuf(d, out, new Separator(null, 0, ','));
    return out.toString();
  }

  @Test
  public void digitTextAndFractions()
  {
    assertEquals("-1234,5", text(-1234.5));
    assertEquals("0,001", text(0.001));
    assertEquals("0,333333333333333", text(1.0 / 3));
    // 1e20 is written out in full, while 1.5e25 and 1e-20 take exponent form.
    assertEquals("100000000000000000000", text(1e20));
    assertEquals("1,5E+25", text(1.5e25));
    assertEquals("1E-20", text(1e-20));
    assertEquals("4,94065645841247E-324", text(Double.MIN_VALUE));

    NumberDigits digits = new NumberDigits();
    digits.approximate(3.14159265, 1, 3, 0);
    assertEquals("3 16/113", (long) digits.whole + " " + (long) digits.numerator + "/" + (long) digits.denominator);
    digits.approximate(2.25, 0, 1, 0);
    assertEquals("9/4", (long) digits.numerator + "/" + (long) digits.denominator);
    // With the denominator fixed at 8, 0.3 times 8 is 2.4, which rounds to 2/8 and is not reduced.
    digits.approximate(0.3, 1, 0, 8);
    assertEquals("2/8", (long) digits.numerator + "/" + (long) digits.denominator);
    digits.approximate(2.25, 0, 0, 4);
    assertEquals("0 9/4", (long) digits.whole + " " + (long) digits.numerator + "/" + (long) digits.denominator);
  }
}
