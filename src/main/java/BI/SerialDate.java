package BI;

/**
 * Date and time of a serial day number: day 1 is 1 January 1900 and, as in the 1900 date system,
 * 1900 counts as a leap year, so day 60 is 29 February 1900. The fraction of a day is the time.
 */
public class SerialDate
{
  // the last serial number, 31 December 9999
  static final int MAX_DAYS = 2958465;
  // days between the 1900 and the 1904 date systems
  static final int DAYS_1904 = 1462;
  private static final short[] DAYS_BEFORE_MONTH = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };
  
  public short m_nYear;
  public short m_nMonth;
  public short m_nDay;
  public short m_nHour;
  public short m_nMinute;
  public short m_nSecond;
  public double m_nNumber;
  
  public SerialDate() {}
  
  public SerialDate(double number)
  {
    this.m_nNumber = number;
  }
  
  /**
   * Whether number is a date and time number of 1 January 1900..31 December 9999.
   */
  public static boolean isValidDate(double number)
  {
    // The bound is one past the last day, so that day's times count: 2958465.5 is valid, 2958466
    // is not.
    return (number >= 0.0D) && (number < MAX_DAYS + 1);
  }
  
  /**
   * Groups 1, 3 and 4 are the date fields and 2 is their separator, repeated by \2. Groups 5 to 7
   * are the time and 8 is the AM or PM text.
   */
  private static final java.util.regex.Pattern DATE_TIME = java.util.regex.Pattern.compile("(?:(\\d{1,4})([/-])(\\d{1,2}|\\p{L}+)\\2(\\d{1,4}))?\\s*(?:(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s*(\\p{L}+)?)?");
  
  /**
   * Reads the rest of parser as a date (m/d/yyyy, yyyy-m-d or d-mmm-yyyy, with the month names
   * and AM/PM texts of localeInfo, the group's when null), a time (h:mm or h:mm:ss, with AM or PM)
   * or both, into the fields. Returns false, leaving the fields, when the text is none of these.
   */
  public boolean stringToDateTime(Group group, StringParser parser, LocaleInfo localeInfo)
  {
    LocaleInfo info = localeInfo != null ? localeInfo : group.getBasicLocaleInfo();
    String str = new String(parser.m_chars, parser.m_nNext, parser.getNrCharsLeft()).trim();
    java.util.regex.Matcher matcher = DATE_TIME.matcher(str);
    // Both halves of the pattern are optional, so an empty text would match.
    if (str.isEmpty() || !matcher.matches()) {
      return false;
    }
    // A time alone keeps year 1900, month 1, day 0, which dateTimeToNumber makes serial day 0.
    int i = 1900, j = 1, k = 0, m = 0, n = 0, i1 = 0;
    if (matcher.group(1) != null)
    {
      String str1 = matcher.group(1), str2 = matcher.group(3), str3 = matcher.group(4);
      if (Character.isLetter(str2.charAt(0)))
      {
        // d-mmm-yyyy
        j = 0;
        // A name in neither list leaves month 0, which the range check refuses.
        for (int i2 = 0; i2 < 12 && j == 0; i2++) {
          if (str2.equalsIgnoreCase(info.m_shortMonthNames[i2]) || str2.equalsIgnoreCase(info.m_monthNames[i2])) {
            j = i2 + 1;
          }
        }
        k = Integer.parseInt(str1);
      }
      else if (str1.length() > 2)
      {
        // yyyy-m-d
        j = Integer.parseInt(str2);
        k = Integer.parseInt(str3);
        // The year moves into str3, where every form reads it.
        str3 = str1;
      }
      else
      {
        // A short first field is the month, with either separator, so "3-4-2020" is 4 March.
        j = Integer.parseInt(str1);
        k = Integer.parseInt(str2);
      }
      i = Integer.parseInt(str3);
      // two-digit years up to 29 are in the 2000s
      if (str3.length() <= 2) {
        i += (i < 30 ? 2000 : 1900);
      }
      // 29-Feb-1900 passes, as 1900 counts as a leap year.
      if ((j < 1) || (j > 12) || (k < 1) || (k > getDaysInMonth(j, i))) {
        return false;
      }
    }
    if (matcher.group(5) != null)
    {
      m = Integer.parseInt(matcher.group(5));
      n = Integer.parseInt(matcher.group(6));
      i1 = matcher.group(7) != null ? Integer.parseInt(matcher.group(7)) : 0;
      String str4 = matcher.group(8);
      if (str4 != null)
      {
        boolean bool = str4.equalsIgnoreCase(info.m_sPM);
        if ((!bool && !str4.equalsIgnoreCase(info.m_sAM)) || (m < 1) || (m > 12)) {
          return false;
        }
        // 12 AM becomes 0, 12 PM stays 12 and 1 PM becomes 13.
        m = m % 12 + (bool ? 12 : 0);
      }
      // The pattern lets minutes and seconds reach 99.
      if ((m > 23) || (n > 59) || (i1 > 59)) {
        return false;
      }
    }
    this.m_nYear = ((short)i);
    this.m_nMonth = ((short)j);
    this.m_nDay = ((short)k);
    this.m_nHour = ((short)m);
    this.m_nMinute = ((short)n);
    this.m_nSecond = ((short)i1);
    // Only success reads the text; each false return leaves m_nNext unchanged.
    parser.m_nNext = parser.m_nLength;
    return true;
  }
  
  public static boolean isLeapYear(int year)
  {
    return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0) || (year == 1900));
  }
  
  public static int getDaysInMonth(int month, int year)
  {
    if (month == 2) {
      return isLeapYear(year) ? 29 : 28;
    }
    return (month == 4) || (month == 6) || (month == 9) || (month == 11) ? 30 : 31;
  }
  
  // Days from day 0 (0 January 1900) to 31 December of the year before year.
  private static int daysBeforeYear(int year)
  {
    int i = year - 1;
    // For 1901 this is 365 + 1 - 1 + 0 = 365, and 366 once the 1900 leap day is added below.
    int j = 365 * (i - 1899) + (i / 4 - 474) - (i / 100 - 18) + (i / 400 - 4);
    // 1900 is counted as a leap year for every year after it
    return year > 1900 ? j + 1 : j;
  }
  
  public int getDayOfYear()
  {
    int i = DAYS_BEFORE_MONTH[this.m_nMonth - 1] + this.m_nDay;
    if ((this.m_nMonth > 2) && isLeapYear(this.m_nYear)) {
      i++;
    }
    return i;
  }
  
  /**
   * Sets year, month and day from the serial day number. A non-zero date1904 selects the 1904
   * date system. Day 0 gives 0 January 1900. Returns false outside 0..31 December 9999.
   */
  public boolean numberToDate(int days, int date1904)
  {
    if (date1904 != 0) {
      // Day 0 of the 1904 system is 1 January 1904, which is day 1462 here.
      days += DAYS_1904;
    }
    if ((days < 0) || (days > MAX_DAYS)) {
      return false;
    }
    if (days == 0)
    {
      this.m_nYear = 1900;
      this.m_nMonth = 1;
      this.m_nDay = 0;
      return true;
    }
    // The estimate can only be one year too high.
    int i = 1900 + (int)(days / 365.2425D);
    // Day 366 estimates 1901, but daysBeforeYear(1901) is 366, so the day falls on 31 December
    // 1900.
    if (daysBeforeYear(i) >= days) {
      i--;
    }
    int j = days - daysBeforeYear(i);
    int k = 1;
    int m;
    while (j > (m = getDaysInMonth(k, i)))
    {
      j -= m;
      k++;
    }
    this.m_nYear = ((short)i);
    this.m_nMonth = ((short)k);
    this.m_nDay = ((short)j);
    return true;
  }
  
  /**
   * Sets the date and the time, to the second, from m_nNumber; a non-zero date1904 selects the
   * 1904 date system.
   */
  public boolean numberToDateTime(int date1904)
  {
    double d = Math.floor(this.m_nNumber);
    // Rounding to the second can reach 86400, a full day, which is carried into the date.
    int i = (int)Math.round((this.m_nNumber - d) * 86400.0D);
    if (i == 86400)
    {
      d += 1.0D;
      i = 0;
    }
    this.m_nHour = ((short)(i / 3600));
    this.m_nMinute = ((short)(i / 60 % 60));
    this.m_nSecond = ((short)(i % 60));
    return numberToDate((int)d, date1904);
  }
  
  /**
   * Sets m_nNumber from the fields. Months outside 1..12 move the year and days outside the month
   * move the date, so month 14 is February of the next year and day 0 the last day of the month
   * before. Returns false when the date falls outside 1 January 1900..31 December 9999.
   */
  public boolean dateTimeToNumber()
  {
    int i = this.m_nYear;
    int j = this.m_nMonth - 1;
    // Month 0 becomes December of the year before.
    i += Math.floorDiv(j, 12);
    j = Math.floorMod(j, 12);
    int k;
    if ((i < 1900) || (i > 9999)) {
      k = -1;
    } else {
      k = daysBeforeYear(i) + DAYS_BEFORE_MONTH[j] + ((j > 1) && isLeapYear(i) ? 1 : 0) + this.m_nDay;
    }
    this.m_nNumber = k + (this.m_nHour * 3600 + this.m_nMinute * 60 + this.m_nSecond) / 86400.0D;
    // 1 March 1900 gives 0 + 59 + 1 + 1 = 61.
    return (k >= 0) && (k <= MAX_DAYS);
  }
}
