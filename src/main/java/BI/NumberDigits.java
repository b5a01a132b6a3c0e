/*
 * Turns a double into decimal text parts (sign, integer digits, fraction digits, exponent digits)
 * and appends them to a TextBuffer. doubleToDigits fills these fields and append joins them, so
 * append needs a prior doubleToDigits call on the same object. The appendDoubleToBuf methods run
 * both steps with an exponent threshold of 21 and trailing fraction zeros trimmed. approximate
 * separately fills whole, numerator and denominator for fraction display. All results live in
 * fields, so one instance serves one conversion at a time.
 */
package BI;

public class NumberDigits
{
  boolean negative;
  boolean negativeExponent;
  int exponent;
  double whole;
  double numerator;
  double denominator;
  /**
   * digits holds the integer part, fraction the digits after the separator, exponentDigits the
   * exponent's magnitude without sign.
   */
  TextBuffer digits = new TextBuffer();
  TextBuffer fraction = new TextBuffer();
  TextBuffer exponentDigits = new TextBuffer();
  
  /**
   * Empty digits print as "0". The fraction follows separator, and the exponent is
   * always signed.
   */
  public void append(TextBuffer text, Separator separator)
  {
    if (this.negative) {
      text.append('-');
    }
    if (this.digits.m_nLength == 0) {
      text.append('0');
    } else {
      text.append(this.digits);
    }
    if (this.fraction.m_nLength != 0)
    {
      text.append(separator);
      text.append(this.fraction);
    }
    if (this.exponentDigits.m_nLength != 0)
    {
      text.append('E');
      text.append(this.negativeExponent ? '-' : '+');
      // One-digit exponents get a leading zero: exponent 5 prints as E+05.
      if (this.exponentDigits.m_nLength == 1) {
        text.append('0');
      }
      text.append(this.exponentDigits);
    }
  }
  
  public void appendDoubleToBuf(double value, int precision, TextBuffer text, Separator separator)
  {
    doubleToDigits(value, precision, 21, true, 0);
    append(text, separator);
  }
  
  public void appendDoubleToBuf(double value, TextBuffer text, Separator separator)
  {
    doubleToDigits(value, 15, 21, true, 0);
    append(text, separator);
  }
  
  /**
   * precision is the count of significant digits, or of fraction digits in fixed mode;
   * paramBoolean trims trailing fraction zeros; intDigits is the count of integer digits kept in
   * exponent form.
   */
  public void doubleToDigits(double value, int precision, int expThreshold, boolean paramBoolean, int intDigits)
  {
    this.exponent = 0;
    this.negativeExponent = false;
    this.digits.clear();
    this.fraction.clear();
    this.exponentDigits.clear();
    // A negative expThreshold selects fixed mode, where precision counts the digits after the point.
    int i = expThreshold < 0 ? 1 : 0;
    // Negative zero fails this test, so it prints without a minus sign.
    if (this.negative = (value < -0.0D)) {
      value = -value;
    }
    int k;
    // Zero skips scaling and leaves digits empty for the switch below.
    if (!(value <= 0.0D))
    {
      // Infinity is clamped to the largest finite double so the scaling stays finite.
      if (value >= Double.POSITIVE_INFINITY) {
        value = Double.MAX_VALUE;
      }
      double d3;
      // scale the value so that it has the wanted number of integer digits
      scaled:
      {
        if (i != 0)
        {
          double d1 = L.DecimalMath.pow10(value, precision);
          // Fixed mode keeps precision fraction digits only while the scaled value stays below
          // 1E15; otherwise precision becomes 15 and the significant-digit path runs.
          if (d1 < 1E15)
          {
            d3 = d1;
            this.exponent = (-precision);
            break scaled;
          }
          precision = 15;
        }
        k = precision - L.DecimalMath.firstDigit(value);
        // exponent is lowered by k, the same count passed to the scaling call.
        this.exponent -= k;
        // The scaling is split so no single call gets a count above 308.
        if (k > 308)
        {
          value = L.DecimalMath.pow10(value, k - 308);
          k = 308;
        }
        d3 = L.DecimalMath.pow10(value, k);
      }
      int m = 14 - (int) L.DecimalMath.log10(d3);
      double d4 = L.DecimalMath.pow10((long)(L.DecimalMath.pow10(d3, m) + 0.5D), -m);
      this.digits.append((long)(d4 + 0.5D));
    }
    // An empty result clears the sign; outside fixed mode it becomes "0", while in fixed mode a
    // lone "0" is emptied too and append still prints "0".
    switch (this.digits.m_nLength)
    {
    case 0: 
      this.negative = false;
      if (i == 0) {
        this.digits.append('0');
      }
      break;
    case 1: 
      if ((i != 0) && (this.digits.m_chars[0] == '0'))
      {
        this.digits.m_nLength = 0;
        this.negative = false;
      }
      break;
    }
    // expThreshold == 0 forces exponent form; a positive value is the switching threshold.
    int j = expThreshold == 0 ? 1 : 0;
    // With threshold 21, digits "12" and exponent 20 give k = 21, which switches to exponent form;
    // k of -20 or less does too.
    if ((j == 0) && (expThreshold > 0))
    {
      k = this.digits.m_nLength + this.exponent - 1;
      if ((k >= expThreshold) || (k <= -(expThreshold - 1))) {
        j = 1;
      }
    }
    if (j == 0)
    {
      if (this.exponent > 0)
      {
        this.digits.repeatChar('0', this.exponent);
      }
      else if (this.exponent < 0)
      {
        // The last k digits become the fraction, with leading zeros when there are fewer than k:
        // digits 5 and exponent -3 stand for 0.005.
        k = -this.exponent;
        int n = k;
        if (n > this.digits.m_nLength) {
          n = this.digits.m_nLength;
        }
        this.fraction.cut(this.digits, this.digits.m_nLength - n, 0, n);
        if (n < k) {
          this.fraction.repeatChar('0', 0, k - n);
        }
      }
      this.exponent = 0;
    }
    else
    {
      // Trailing integer zeros move into the exponent, so "1200" with exponent 0 becomes "12" with
      // exponent 2.
      while ((this.digits.m_nLength > 1) && (this.digits.m_chars[(this.digits.m_nLength - 1)] == '0'))
      {
        this.digits.m_nLength -= 1;
        this.exponent += 1;
      }
      if (intDigits < 1) {
        intDigits = 1;
      }
      // Only intDigits (at least 1) integer digits stay: "12345" with intDigits 1 prints as
      // 1.2345E+04.
      if (this.digits.m_nLength > intDigits)
      {
        this.exponent += this.digits.m_nLength - intDigits;
        this.fraction.cut(this.digits, intDigits, 0, this.digits.m_nLength - intDigits);
      }
      // The sign is held in negativeExponent and the digits store the magnitude only.
      if (this.negativeExponent = (this.exponent < 0)) {
        this.exponent = (-this.exponent);
      }
      this.exponentDigits.append(this.exponent);
      // The exponent-form fraction is cut to precision digits without rounding.
      if (this.fraction.m_nLength > precision) {
        this.fraction.m_nLength = precision;
      }
    }
    // Trimming can empty the fraction, and append then omits the separator.
    if (paramBoolean) {
      while ((this.fraction.m_nLength > 0) && (this.fraction.m_chars[(this.fraction.m_nLength - 1)] == '0')) {
        this.fraction.m_nLength -= 1;
      }
    }
  }
  
  /**
   * A non-zero denominator is used as it is; otherwise denominators are searched. A non-zero
   * splitWhole splits off the whole part.
   */
  void approximate(double value, int splitWhole, int denominatorDigits, int denominator)
  {
    boolean bool = denominator != 0;
    this.whole = 0.0D;
    this.denominator = (bool ? denominator : 1.0D);
    if (this.negative = (value < 0.0D)) {
      value = -value;
    }
    // d1 is the given denominator, or a bound computed from denominatorDigits that limits the
    // search below.
    double d1 = bool ? this.denominator : L.DecimalMath.pow10(denominatorDigits);
    // The offset added before flooring depends on d1: with d1 = 10 it is (1 - 8/9) / 2 = 1/18, so
    // values within that of the next integer go to it.
    double d2 = L.DecimalMath.floor(value + (1.0D - (d1 - 2.0D) / (d1 - 1.0D)) / 2.0D);
    // Keeps the remainder d3 from going negative when d2 was rounded up.
    if (value < d2) {
      value = d2;
    }
    double d3 = value - d2;
    // With splitWhole zero, whole stays 0 and the numerator covers the full value as an
    // improper fraction.
    if (splitWhole != 0)
    {
      value = d3;
      this.whole = d2;
    }
    double d4;
    if (bool)
    {
      this.numerator = L.DecimalMath.floor(value * this.denominator + 0.5D);
    }
    else
    {
      if (d3 != 0.0D)
      {
        d4 = Double.MAX_VALUE;
        // The search starts one below 1/d3, at least 1, and tries every denominator under d1,
        // keeping the one with the smallest error.
        double d5 = L.DecimalMath.floor(1.0D / d3) - 1.0D;
        if (d5 < 1.0D) {
          d5 = 1.0D;
        }
        while (d5 < d1)
        {
          double d6 = Math.abs(L.DecimalMath.floor(d3 * d5 + 0.5D) / d5 - d3);
          // Only a strictly smaller error replaces the best, so ties keep the smaller denominator;
          // an error under 1E-14 ends the search.
          if (!(d6 >= d4))
          {
            this.denominator = d5;
            d4 = d6;
            if (d6 < 1.0E-14D) {
              break;
            }
          }
          d5 += 1.0D;
        }
      }
      this.numerator = L.DecimalMath.floor(value * this.denominator + 0.5D);
    }
    // A zero numerator always goes with denominator 1.
    if (this.numerator == 0.0D) {
      this.denominator = 1.0D;
    }
  }
}
