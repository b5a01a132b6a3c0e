/*
 * Turns a number format code into at most four sections of tokens and renders cell values through
 * them. The private parse reads the code one character at a time, sorts each into a Token kind and
 * splits sections at ';'. finish then turns month runs next to hours or seconds into minutes,
 * marks numerator placeholders and counts each section's placeholders. format sends text to the
 * fourth section or a trailing '@' section. It sends numbers to a section chosen by condition or
 * sign, and then to formatDate, formatFraction, or formatDecimal with emitNumber. The code is kept
 * with '.' and ',' and is converted to a locale's separators only when read or written; m_digits,
 * m_date and m_buffer are scratch objects reused across calls.
 */
package BI;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A value format: the sections of a number format code, and the display text they give a value.
 */
public class ValueFormat
{
  // token kinds
  static final byte eLiteral = 0;
  static final byte eDigit = 1;
  static final byte eDecimal = 2;
  static final byte eDecimalDigit = 3;
  static final byte eExponent = 4;
  static final byte eExponentDigit = 5;
  static final byte eNumerator = 6;
  static final byte eSlash = 7;
  static final byte eDenominator = 8;
  static final byte eGeneral = 9;
  static final byte eText = 10;
  /**
   * eYear through eDay must stay next to each other: getType tests that range to tell a date
   * format from a time format.
   */
  static final byte eYear = 11;
  static final byte eMonth = 12;
  static final byte eDay = 13;
  static final byte eHour = 14;
  static final byte eMinute = 15;
  static final byte eSecond = 16;
  static final byte eSubSecond = 17;
  static final byte eAmPm = 18;
  static final byte eElapsedHour = 19;
  static final byte eElapsedMinute = 20;
  static final byte eElapsedSecond = 21;
  
  // [Color1] to [Color8] under their names
  private static final String[] COLORS = { "Black", "White", "Red", "Green", "Blue", "Yellow", "Magenta", "Cyan" };
  // condition operators
  private static final String[] CONDITIONS = { "<>", "<=", ">=", "<", ">", "=" };
  
  /**
   * One piece of a section. m_n also carries other values: 1 after "E+" and 0 after "E-", the zero
   * count of a sub-second run, 5 for AM/PM and 3 for A/P, and -1 on the blank literal made from
   * "_x".
   */
  static final class Token
  {
    /**
     * finish may rewrite this after the whole section is read, turning an eMonth into eMinute or
     * an eDigit into eNumerator.
     */
    byte m_eKind;
    // the placeholder character, or the first letter of AM/PM for its case
    char m_ch;
    // the run length of a date part, or a fixed denominator
    int m_n;
    /**
     * Literal text without quotes, a currency symbol, "E" for an exponent, or the digits of a
     * fixed denominator as written; it is null for placeholders and date parts.
     */
    String m_text;
    
    Token(byte paramByte, char paramChar, int paramInt, String paramString)
    {
      this.m_eKind = paramByte;
      this.m_ch = paramChar;
      this.m_n = paramInt;
      this.m_text = paramString;
    }
  }
  
  /**
   * The tokens of one ';'-separated part of the code, plus what finish and parse learned about
   * them.
   */
  static final class Section
  {
    Token[] m_tokens;
    /**
     * 0 for no color, 1 to 8 for the named colors in COLORS order, or 1 to 56 from "[ColorN]".
     */
    int m_nColor;
    /**
     * An index into CONDITIONS, or -1 when the section has no "[<5]"-style condition; matches
     * relies on the same index order.
     */
    int m_eCondition = -1;
    double m_nCondition;
    boolean m_bThousands;
    /**
     * One for each thousands separator that follows the last integer or decimal placeholder, so
     * "0,," gives 2; formatDecimal and formatFraction subtract 3 per unit from the power-of-ten
     * argument.
     */
    int m_nScale;
    /**
     * The number of '%' characters; each one adds 2 to the power-of-ten argument, while the '%'
     * itself still prints as a literal.
     */
    int m_nPercent;
    int m_nInt;
    int m_nDec;
    int m_nExp;
    int m_nNum;
    int m_nDen;
    /**
     * The number of zeros after the seconds' decimal separator, as in "ss.00".
     */
    int m_nSubSecond;
    boolean m_bDate;
    boolean m_bAmPm;
    boolean m_bText;
    /**
     * Set when any literal contains '(', as in "0;(0)".
     */
    boolean m_bParens;
    
    /**
     * Case 0 is "<>", 1 "<=", 2 ">=", 3 "<", 4 ">", and the default is "="; callers test
     * m_eCondition < 0 first, so a section without a condition never reaches the default.
     */
    boolean matches(double number)
    {
      switch (this.m_eCondition)
      {
      case 0: 
        return number != this.m_nCondition;
      case 1: 
        return number <= this.m_nCondition;
      case 2: 
        return number >= this.m_nCondition;
      case 3: 
        return number < this.m_nCondition;
      case 4: 
        return number > this.m_nCondition;
      default: 
        return number == this.m_nCondition;
      }
    }
  }
  
  /**
   * Holds one to four sections: parse always adds the last section, even an empty one, and it
   * fails when a fourth ';' appears.
   */
  private Section[] m_sections;
  // the format code, with '.' and ',' as separators
  private String m_code;
  private final boolean m_b1904;
  /**
   * Shared scratch: exponentDigits leaves its result in m_buffer, so a caller must copy it out
   * before the next call.
   */
  private final NumberDigits m_digits = new NumberDigits();
  private final SerialDate m_date = new SerialDate();
  private final TextBuffer m_buffer = new TextBuffer();
  
  /**
   * A format with the code of built-in format builtinIndex; date1904 tells that dates count from
   * 1904.
   */
  public ValueFormat(int builtinIndex, boolean date1904)
  {
    // Built-in codes are written with '.' and ',' already, so the code is stored unchanged and no
    // error offset is wanted.
    this.m_b1904 = date1904;
    String str = LocaleInfo.BUILTIN_FORMATS[builtinIndex];
    this.m_sections = parse(str.toCharArray(), 0, str.length(), '.', ',', null);
    this.m_code = str;
  }
  
  /**
   * Reads a format code from the rest of parser, written with the separators of localeInfo. On a bad
   * code the format is left as it was, errorOffset (if given) receives the offset of the fault
   * and false is returned.
   */
  public boolean parse(Group group, StringParser parser, int[] errorOffset, LocaleInfo localeInfo)
  {
    // Only the first character of each locale separator is used, and parsing runs from m_nNext up
    // to m_nLength of the parser's buffer.
    Section[] arrayOfSection = parse(parser.m_chars, parser.m_nNext, parser.m_nLength, localeInfo.m_ctDecimalSeparator.m_chars[0], localeInfo.m_ctThousandSeparator.m_chars[0], errorOffset);
    if (arrayOfSection == null) {
      return false;
    }
    // m_sections and m_code are replaced only after a successful parse, so a bad code leaves the
    // earlier format intact.
    this.m_sections = arrayOfSection;
    // The code is stored with '.' and ',' so that unparse can write it back for any locale.
    this.m_code = separators(new String(parser.m_chars, parser.m_nNext, parser.m_nLength - parser.m_nNext), localeInfo.m_ctDecimalSeparator.m_chars[0], localeInfo.m_ctThousandSeparator.m_chars[0], '.', ',');
    return true;
  }
  
  /**
   * Appends the format code to text, written with the separators of localeInfo.
   */
  public void unparse(Group group, LocaleInfo localeInfo, TextBuffer text)
  {
    text.append(separators(this.m_code, '.', ',', localeInfo.m_ctDecimalSeparator.m_chars[0], localeInfo.m_ctThousandSeparator.m_chars[0]));
  }
  
  /**
   * code with the decimal and thousands separators outside quotes and escapes exchanged.
   */
  private static String separators(String code, char fromDecimal, char fromThousands, char toDecimal, char toThousands)
  {
    // Each character is converted at most once, so a swap works. For example, "#,##0.00" converted
    // from '.' and ',' to ',' and '.' gives "#.##0,00", not the same separator twice.
    StringBuilder result = new StringBuilder(code.length());
    boolean bool = false;
    for (int i = 0; i < code.length(); i++)
    {
      char c = code.charAt(i);
      if (c == '"') {
        // Quote characters are copied, and only the quoted text between them is left alone.
        bool = !bool;
      } else if ((c == '\\') && (!bool) && (i + 1 < code.length())) {
        result.append(c);
        // An escape and the character after it are both copied as they are, so "\," keeps its
        // comma.
        c = code.charAt(++i);
      } else if ((!bool) && (c == fromDecimal)) {
        c = toDecimal;
      } else if ((!bool) && (c == fromThousands)) {
        c = toThousands;
      }
      result.append(c);
    }
    return result.toString();
  }
  
  /**
   * The kind of the format by its first section: 0 general, 1 number, 3 date, 4 time, 5 percent,
   * 6 fraction, 7 scientific, 8 text.
   */
  public int getType()
  {
    // Only the first section decides the kind, and the order of tests matters. A section with '@'
    // is text even if it has digits, and a date section is a date when any year, month or day part
    // appears, else a time ("h:mm" gives 4). After that, '%' beats an exponent, which beats a
    // fraction; "0.00%" gives 5, "0.00E+00" 7, "# ?/?" 6, "General" 0 and "0.00" 1.
    Section section = this.m_sections[0];
    if (section.m_bText) {
      return 8;
    }
    if (section.m_bDate)
    {
      for (int i = 0; i < section.m_tokens.length; i++) {
        if ((section.m_tokens[i].m_eKind >= eYear) && (section.m_tokens[i].m_eKind <= eDay)) {
          return 3;
        }
      }
      return 4;
    }
    if (section.m_nPercent > 0) {
      return 5;
    }
    if (section.m_nExp > 0) {
      return 7;
    }
    if (section.m_nDen > 0 || section.m_nNum > 0) {
      return 6;
    }
    for (int i = 0; i < section.m_tokens.length; i++) {
      if (section.m_tokens[i].m_eKind == eGeneral) {
        return 0;
      }
    }
    return 1;
  }
  
  public boolean isColor()
  {
    // True only when a second section, the one used for negative numbers, names a color.
    return (this.m_sections.length > 1) && (this.m_sections[1].m_nColor != 0);
  }
  
  /**
   * CELL("parentheses"): positive numbers, or all, are shown in parentheses.
   */
  public boolean isParens()
  {
    return this.m_sections[0].m_bParens;
  }
  
  /**
   * Puts the display text of value into text. Returns false, leaving it empty, for an empty
   * value.
   */
  public boolean format(Group group, CellValue value, TextBuffer text)
  {
    // A FormattedText is reset through its own method so that its recorded blanks are cleared
    // along with the text.
    if ((text instanceof FormattedText)) {
      ((FormattedText)text).resetFormat();
    } else {
      text.clear();
    }
    if (value.isEmpty()) {
      return false;
    }
    if (value.isText())
    {
      formatText(value.m_text, text);
    }
    else if (value.isLogical())
    {
      // Logical values ignore the format and always print TRUE or FALSE.
      text.append(value.m_nNumber != 0.0D ? "TRUE" : "FALSE");
    }
    else if (value.isError())
    {
      text.append(CellValue.getErrorText(value.getError()));
    }
    else
    {
      formatNumber(group, value.m_nNumber, text);
    }
    return true;
  }
  
  private void formatText(TextBuffer source, TextBuffer text)
  {
    // Text goes through the fourth section when there are four. Otherwise it uses the last section
    // only if that section holds '@'; with neither, the text is shown as it is.
    Section section = null;
    if (this.m_sections.length == 4) {
      section = this.m_sections[3];
    } else if (this.m_sections[(this.m_sections.length - 1)].m_bText) {
      section = this.m_sections[(this.m_sections.length - 1)];
    }
    if (section == null)
    {
      text.append(source);
      return;
    }
    Token[] arrayOfToken = section.m_tokens;
    // Only '@' and literal tokens print here; any number placeholders in the section are skipped.
    for (int i = 0; i < arrayOfToken.length; i++) {
      if (arrayOfToken[i].m_eKind == eText) {
        text.append(source);
      } else if (arrayOfToken[i].m_eKind == eLiteral) {
        appendLiteral(arrayOfToken[i], text);
      }
    }
  }
  
  /**
   * Picks the section: the first whose condition holds, else by sign: positive (and zero with
   * fewer than three number sections) the first, negative the second, zero the third. Negative
   * numbers drop their sign in a section of their own.
   */
  private void formatNumber(Group group, double number, TextBuffer text)
  {
    // i is the count of sections that can take a number. A fourth section is left out, and so is a
    // trailing section that has '@' but no digits or date parts; with "0;@", i becomes 1 and -5
    // prints through "0" as "-5".
    int i = this.m_sections.length == 4 ? 3 : this.m_sections.length;
    if ((i > 1) && (this.m_sections[(i - 1)].m_bText) && (this.m_sections[(i - 1)].m_nInt + this.m_sections[(i - 1)].m_nDec == 0) && (!this.m_sections[(i - 1)].m_bDate)) {
      i--;
    }
    Section section = null;
    boolean bool = number < 0.0D;
    // With a condition on the first section, the first usable section that has no condition or
    // whose condition holds is taken, falling back to the last usable one. The sign is kept here,
    // so "[<0]0;0" shows -5 as "-5".
    if (this.m_sections[0].m_eCondition >= 0)
    {
      for (int j = 0; (j < i) && (section == null); j++) {
        if ((this.m_sections[j].m_eCondition < 0) || (this.m_sections[j].matches(number))) {
          section = this.m_sections[j];
        }
      }
      if (section == null) {
        section = this.m_sections[(i - 1)];
      }
    }
    else if (bool)
    {
      if (i > 1)
      {
        // A negative section supplies its own signs, so the minus is dropped: "0;(0)" shows -5 as
        // "(5)".
        section = this.m_sections[1];
        bool = false;
      }
    }
    else if ((number == 0.0D) && (i > 2))
    {
      // Zero gets the third section only when one exists; otherwise it falls through to the first.
      section = this.m_sections[2];
    }
    if (section == null) {
      section = this.m_sections[0];
    }
    // The sign has already been decided above, so the absolute value is formatted from here on.
    number = Math.abs(number);
    LocaleInfo localeInfo = group.getBasicLocaleInfo();
    Separator decimalSeparator = localeInfo.m_ctDecimalSeparator;
    Separator thousandSeparator = localeInfo.m_ctThousandSeparator;
    if (section.m_bDate)
    {
      // A negative value that still needs its sign, or a serial that is not a date, prints eight
      // '#' characters.
      if ((bool) || (!formatDate(group.getExtendedLocaleInfo(), section, number, decimalSeparator, text))) {
        text.repeatChar('#', 8);
      }
      return;
    }
    if (bool) {
      text.append('-');
    }
    if (section.m_nNum + section.m_nDen > 0) {
      formatFraction(section, number, localeInfo, text);
    } else {
      formatDecimal(section, number, localeInfo, decimalSeparator, thousandSeparator, text);
    }
  }
  
  private void formatDecimal(Section section, double number, LocaleInfo localeInfo, Separator decimalSeparator, Separator thousandSeparator, TextBuffer text)
  {
    Token[] arrayOfToken = section.m_tokens;
    // The power-of-ten argument is 2 per '%' minus 3 per scaling separator, for example 2 for
    // "0.0%" and -3 for "#,##0,".
    double d = L.DecimalMath.pow10(number, 2 * section.m_nPercent - 3 * section.m_nScale);
    String str1 = "";
    String str2 = "";
    String str3 = "";
    boolean bool = false;
    if (section.m_nExp > 0)
    {
      // The digits come without the trailing zeros, their exponent that of the first digit.
      int i = section.m_nInt < 1 ? 1 : section.m_nInt;
      int j = exponentDigits(d, 1 + section.m_nDec);
      // "##0.0E+0" keeps the exponent a multiple of the integer placeholders
      if ((section.m_nInt > 1) && (firstDigit(arrayOfToken) == '#'))
      {
        // With "##0.0E+0" and 12345, two digits give exponent 4, so i = 4 mod 3 + 1 = 2. Rounding
        // to 3 digits gives "123" with exponent 4. i is then computed again, because rounding to
        // more digits can raise the exponent. The result is "12.3E+3".
        i = Math.floorMod(j, section.m_nInt) + 1;
        j = exponentDigits(d, i + section.m_nDec);
        i = Math.floorMod(j, section.m_nInt) + 1;
      }
      else
      {
        // With "0.00E+00" and 0.00123, three digits give "123" with exponent -3, so the output is
        // "1.23E-03".
        j = exponentDigits(d, i + section.m_nDec);
      }
      // Copied out of m_buffer because the next exponentDigits call would overwrite it.
      String str4 = this.m_buffer.toString();
      // Trailing zeros were stripped, so they are put back up to i digits: 100 with "##0.0E+0"
      // gets "1" padded to "100" and prints "100.0E+0".
      while (str4.length() < i) {
        str4 = str4 + '0';
      }
      if (d != 0.0D) {
        // The exponent shown is that of the last integer digit, which is i - 1 places below the
        // first.
        j -= i - 1;
      } else {
        j = 0;
      }
      str1 = str4.substring(0, i);
      str2 = str4.substring(i);
      bool = j < 0;
      str3 = Integer.toString(Math.abs(j));
      // a zero shows only the digits its placeholders force
      if ((d == 0.0D) && (section.m_nInt > 0)) {
        str1 = "";
      }
    }
    else if (!hasGeneralOnly(section))
    {
      // A section with no integer, decimal or exponent placeholder leaves all three digit strings
      // empty, so only its General, '@' and literal tokens print anything.
      this.m_digits.doubleToDigits(d, section.m_nDec, -1, false, 0);
      str1 = this.m_digits.digits.toString();
      str2 = this.m_digits.fraction.toString();
    }
    // The decimals are padded or cut to exactly m_nDec characters, because emitNumber reads one
    // character per decimal placeholder.
    while (str2.length() < section.m_nDec) {
      str2 = str2 + '0';
    }
    if (str2.length() > section.m_nDec) {
      str2 = str2.substring(0, section.m_nDec);
    }
    emitNumber(section, number, localeInfo, str1, str2, str3, bool, decimalSeparator, thousandSeparator, text);
  }
  
  // Leaves in m_buffer the significant digits of number rounded to the given number of digits, without
  // trailing zeros, and returns the exponent of the first digit.
  private int exponentDigits(double number, int digits)
  {
    this.m_digits.doubleToDigits(number, digits, 0, true, 1);
    this.m_buffer.clear();
    this.m_buffer.append(this.m_digits.digits);
    this.m_buffer.append(this.m_digits.fraction);
    // The exponent's digit characters are turned into an int, and the sign comes from
    // negativeExponent.
    int i = 0;
    for (int j = 0; j < this.m_digits.exponentDigits.m_nLength; j++) {
      i = i * 10 + (this.m_digits.exponentDigits.m_chars[j] - '0');
    }
    return this.m_digits.negativeExponent ? -i : i;
  }
  
  /**
   * Appends a literal; a blank of the width of a character ("_x") is recorded in a BI.FormattedText as well.
   */
  private static void appendLiteral(Token token, TextBuffer text)
  {
    // An m_n of -1 marks a "_x" blank; its character is recorded so a FormattedText can size the
    // blank like that character, while the text itself gets a plain space.
    if ((token.m_n == -1) && ((text instanceof FormattedText)))
    {
      FormattedText formatted = (FormattedText)text;
      FormattedText.SpaceChar space = new FormattedText.SpaceChar();
      space.m_cChar = token.m_ch;
      if (formatted.m_nSpaceChars == formatted.m_spaceChars.length) {
        // The array grows to twice its count plus one, so growth also works when the array starts
        // with length zero.
        formatted.m_spaceChars = Arrays.copyOf(formatted.m_spaceChars, formatted.m_nSpaceChars * 2 + 1);
      }
      formatted.m_spaceChars[(formatted.m_nSpaceChars++)] = space;
    }
    text.append(token.m_text);
  }
  
  /**
   * Returns the character of the first integer placeholder, or '0' when there is none;
   * formatDecimal uses it to tell "##0.0E+0" from "000.0E+0".
   */
  private static char firstDigit(Token[] tokens)
  {
    for (int i = 0; i < tokens.length; i++) {
      if (tokens[i].m_eKind == eDigit) {
        return tokens[i].m_ch;
      }
    }
    return '0';
  }
  
  private static boolean hasGeneralOnly(Section section)
  {
    return section.m_nInt + section.m_nDec + section.m_nExp == 0;
  }
  
  /**
   * Writes the tokens of a number section: intDigits the integer digits (none for a zero
   * integer part), decimals the decimals, expDigits the exponent digits.
   */
  private void emitNumber(Section section, double number, LocaleInfo localeInfo, String intDigits, String decimals, String expDigits, boolean paramBoolean, Separator decimalSeparator, Separator thousandSeparator, TextBuffer text)
  {
    Token[] arrayOfToken = section.m_tokens;
    // i is the number of integer placeholders, j the integer placeholders written so far, and k
    // the decimal placeholders written so far.
    int i = section.m_nInt;
    int j = 0;
    int k = 0;
    // decimals that '#' drops or '?' blanks, counted from the right
    int n = decimals.length();
    // With "0.0##" and decimals "500", the two '#' placeholders drop their zeros, n becomes 1 and
    // the output ends ".5"; with "0.0??" the same two become spaces. n drops at most once per
    // decimal placeholder, and decimals has that many characters, so it never goes below zero.
    for (int i1 = arrayOfToken.length - 1; i1 >= 0; i1--) {
      if (arrayOfToken[i1].m_eKind == eDecimalDigit)
      {
        if ((arrayOfToken[i1].m_ch == '0') || (decimals.charAt(n - 1) != '0')) {
          break;
        }
        n--;
      }
    }
    for (int i1 = 0; i1 < arrayOfToken.length; i1++)
    {
      Token token = arrayOfToken[i1];
      switch (token.m_eKind)
      {
      case eDigit: 
        // the first placeholder takes all digits that have no placeholder of their own
        int i2 = i - j - 1;
        if (j == 0) {
          for (int i3 = intDigits.length() - 1; i3 > i2; i3--) {
            appendDigit(section, intDigits.charAt(intDigits.length() - 1 - i3), i3, thousandSeparator, text);
          }
        }
        // An integer part of zero arrives as an empty string, so "#.00" shows 0.5 as ".50" while
        // "0.00" shows "0.50".
        if (i2 < intDigits.length()) {
          appendDigit(section, intDigits.charAt(intDigits.length() - 1 - i2), i2, thousandSeparator, text);
        } else if (token.m_ch == '0') {
          appendDigit(section, '0', i2, thousandSeparator, text);
        } else if (token.m_ch == '?') {
          text.append(' ');
        }
        j++;
        break;
      case eDecimal: 
        // a format without integer placeholders still shows the integer digits
        if (i == 0) {
          text.append(intDigits);
        }
        // At most one eDecimal token exists per section, because parse makes only the first
        // decimal separator one.
        text.append(decimalSeparator);
        break;
      case eDecimalDigit: 
        if (k < n) {
          text.append(decimals.charAt(k));
        } else if (token.m_ch == '?') {
          text.append(' ');
        }
        k++;
        break;
      case eExponent: 
        text.append(token.m_text);
        // A negative exponent always gets '-', while '+' appears only for "E+"; the exponent is
        // then padded with zeros to the count of '0' exponent placeholders, so 3 with "E+00"
        // prints "E+03".
        if (paramBoolean) {
          text.append('-');
        } else if (token.m_n != 0) {
          text.append('+');
        }
        int i4 = 0;
        for (int i5 = i1 + 1; (i5 < arrayOfToken.length) && (arrayOfToken[i5].m_eKind == eExponentDigit); i5++) {
          if (arrayOfToken[i5].m_ch == '0') {
            i4++;
          }
        }
        for (int i5 = expDigits.length(); i5 < i4; i5++) {
          text.append('0');
        }
        text.append(expDigits);
        break;
      case eGeneral: 
      case eText: 
        // a number in a text section shows as with General
        this.m_digits.appendDoubleToBuf(number, text, localeInfo.m_ctDecimalSeparator);
        break;
      case eLiteral: 
        appendLiteral(token, text);
        break;
      }
    }
  }
  
  // One integer digit at place from the right, followed by the thousands separator where
  // one is due.
  private static void appendDigit(Section section, char digit, int place, Separator separator, TextBuffer text)
  {
    text.append(digit);
    // A separator follows the digits at places 3, 6, 9 and so on, so a group never ends with a
    // trailing separator after the units.
    if ((section.m_bThousands) && (place > 0) && (place % 3 == 0)) {
      text.append(separator);
    }
  }
  
  /**
   * "# ?/?": the whole part (if the section has integer placeholders) and the nearest fraction
   * whose denominator has at most as many digits as its placeholders, or the fixed denominator.
   */
  private void formatFraction(Section section, double number, LocaleInfo localeInfo, TextBuffer text)
  {
    Token[] arrayOfToken = section.m_tokens;
    int i = 0;
    for (int j = 0; j < arrayOfToken.length; j++) {
      // A fixed denominator such as "?/8" sets i; with none, i stays 0 and the denominator comes
      // from the placeholder count.
      if ((arrayOfToken[j].m_eKind == eDenominator) && (arrayOfToken[j].m_n > 0)) {
        i = arrayOfToken[j].m_n;
      }
    }
    double d = L.DecimalMath.pow10(number, 2 * section.m_nPercent - 3 * section.m_nScale);
    this.m_digits.approximate(d, section.m_nInt, section.m_nDen, i);
    // A zero whole part becomes empty, so a '#' placeholder prints nothing for it.
    String str1 = this.m_digits.whole == 0.0D ? "" : Long.toString((long)this.m_digits.whole);
    String str2 = Long.toString((long)this.m_digits.numerator);
    String str3 = Long.toString((long)this.m_digits.denominator);
    boolean bool = this.m_digits.numerator == 0.0D;
    // A whole number shows no fraction; its place is kept blank.
    if ((bool) && (section.m_nInt > 0) && (str1.length() == 0)) {
      str1 = "0";
    }
    int k = section.m_nInt;
    int m = 0;
    int n = 0;
    int i1 = 0;
    for (int i2 = 0; i2 < arrayOfToken.length; i2++)
    {
      Token token = arrayOfToken[i2];
      int i3;
      switch (token.m_eKind)
      {
      // Integer digits are right-aligned like in emitNumber, but no thousands grouping is applied
      // in a fraction section.
      case eDigit: 
        i3 = k - m - 1;
        if (m == 0) {
          for (int i4 = str1.length() - 1; i4 > i3; i4--) {
            text.append(str1.charAt(str1.length() - 1 - i4));
          }
        }
        if (i3 < str1.length()) {
          text.append(str1.charAt(str1.length() - 1 - i3));
        } else if (token.m_ch == '0') {
          text.append('0');
        } else if (token.m_ch == '?') {
          text.append(' ');
        }
        m++;
        break;
      case eNumerator: 
        i3 = section.m_nNum - n - 1;
        // With a whole part in the code, a zero numerator prints as one space per placeholder: 3
        // with "# ?/?" gives "3" followed by blanks, while 2.5 gives "2 1/2".
        if ((bool) && (section.m_nInt > 0)) {
          text.append(' ');
        } else {
          if (n == 0) {
            for (int i4 = str2.length() - 1; i4 > i3; i4--) {
              text.append(str2.charAt(str2.length() - 1 - i4));
            }
          }
          if (i3 < str2.length()) {
            text.append(str2.charAt(str2.length() - 1 - i3));
          } else if (token.m_ch == '0') {
            text.append('0');
          } else if (token.m_ch == '?') {
            text.append(' ');
          }
        }
        n++;
        break;
      case eSlash: 
        text.append((bool) && (section.m_nInt > 0) ? ' ' : '/');
        break;
      case eDenominator: 
        if (token.m_n > 0)
        {
          // A fixed denominator prints as it was written, or as the same number of spaces when the
          // fraction is blanked.
          i3 = token.m_text.length();
          if ((bool) && (section.m_nInt > 0)) {
            text.repeatChar(' ', i3);
          } else {
            text.append(token.m_text);
          }
        }
        else
        {
          // denominator digits stand left, blanks or zeros pad on the right
          if ((bool) && (section.m_nInt > 0)) {
            text.append(' ');
          } else if (i1 < str3.length()) {
            text.append(str3.charAt(i1));
            // The last placeholder also takes any extra digits: denominator 123 under "??" prints
            // "123", while 7 under "??" prints "7" and a space.
            if (i1 == section.m_nDen - 1) {
              text.append(str3.substring(i1 + 1));
            }
          } else if (token.m_ch != '#') {
            text.append(token.m_ch == '0' ? '0' : ' ');
          }
          i1++;
        }
        break;
      case eGeneral: 
        this.m_digits.appendDoubleToBuf(number, text, localeInfo.m_ctDecimalSeparator);
        break;
      case eLiteral: 
        appendLiteral(token, text);
        break;
      }
    }
  }
  
  /**
   * Writes a date and time section. Returns false when the number is no date.
   */
  private boolean formatDate(LocaleInfo localeInfo, Section section, double number, Separator separator, TextBuffer text)
  {
    // the time is rounded to the finest unit shown
    double d1 = L.DecimalMath.pow10(section.m_nSubSecond);
    // d2 is the day serial and d3 the time of day in the finest unit shown; rounding can reach a
    // full day, and then it carries into the next day.
    double d2 = Math.floor(number);
    double d3 = Math.floor((number - d2) * 86400.0D * d1 + 0.5D);
    if (d3 >= 86400.0D * d1)
    {
      d2 += 1.0D;
      d3 -= 86400.0D * d1;
    }
    // Serials above 2958465, or ones SerialDate cannot convert, are refused; the 1904 flag is
    // passed as 1 or 0.
    if ((d2 > 2958465.0D) || (!this.m_date.numberToDate((int)d2, this.m_b1904 ? 1 : 0))) {
      return false;
    }
    // l1 is the whole seconds of the day, l2 the sub-second units left over, and i the hour from 0
    // to 23.
    long l1 = (long)Math.floor(d3 / d1);
    long l2 = (long)(d3 - l1 * d1);
    // elapsed time counts the days too
    long l3 = (long)d2 * 86400L + l1;
    int i = (int)(l1 / 3600L);
    boolean bool = false;
    for (int j = 0; j < section.m_tokens.length; j++)
    {
      Token token = section.m_tokens[j];
      switch (token.m_eKind)
      {
      case eYear: 
        // "yy" gives two digits with a leading zero, and three or more letters give the full year.
        if (token.m_n > 2) {
          text.append(this.m_date.m_nYear);
        } else {
          appendPadded(this.m_date.m_nYear % 100, 2, text);
        }
        break;
      case eMonth: 
        int k = this.m_date.m_nMonth - 1;
        // m and mm give the number, mmm the short name, mmmm the full name, and five or more
        // letters the first letter of the full name.
        if (token.m_n == 3) {
          text.append(localeInfo.m_shortMonthNames[k]);
        } else if (token.m_n == 4) {
          text.append(localeInfo.m_monthNames[k]);
        } else if (token.m_n > 4) {
          text.append(localeInfo.m_monthNames[k].charAt(0));
        } else {
          appendPadded(k + 1, token.m_n, text);
        }
        break;
      case eDay: 
        // day 1 of the 1900 system is a Sunday
        int m = (int)((d2 + (this.m_b1904 ? 1462 : 0) + 6.0D) % 7.0D);
        // d and dd give the day number, ddd the short weekday name, and dddd or longer the full
        // name.
        if (token.m_n == 3) {
          text.append(localeInfo.m_shortDayNames[m]);
        } else if (token.m_n > 3) {
          text.append(localeInfo.m_dayNames[m]);
        } else {
          appendPadded(this.m_date.m_nDay, token.m_n, text);
        }
        break;
      case eHour: 
        int n = i;
        if (section.m_bAmPm)
        {
          // With AM/PM present the hour runs 12, 1 ... 11, so hour 0 prints 12 and hour 13 prints
          // 1.
          n %= 12;
          if (n == 0) {
            n = 12;
          }
        }
        appendPadded(n, token.m_n, text);
        break;
      case eMinute: 
        appendPadded((int)(l1 / 60L % 60L), token.m_n, text);
        break;
      case eSecond: 
        appendPadded((int)(l1 % 60L), token.m_n, text);
        break;
      case eSubSecond: 
        text.append(separator);
        // The sub-second digits follow the locale decimal separator and are padded to as many
        // digits as there were zeros in the code.
        appendPadded((int)l2, token.m_n, text);
        break;
      case eAmPm: 
        String str = i < 12 ? localeInfo.m_sAM : localeInfo.m_sPM;
        if (token.m_n == 3) {
          str = str.substring(0, 1);
        }
        // A/P keeps the first letter only, and a lowercase letter in the code lowers the text.
        text.append(Character.isLowerCase(token.m_ch) ? str.toLowerCase() : str);
        break;
      case eElapsedHour: 
        // Serial 1.5 with "[h]:mm" gives l3 = 129600 seconds, so "36"; the mm after it became a
        // plain minute in finish and prints "00".
        appendPadded(l3 / 3600L, token.m_n, text);
        bool = true;
        break;
      case eElapsedMinute: 
        // Once a larger elapsed unit has printed, minutes and seconds wrap at 60; alone, they
        // count the whole elapsed span.
        appendPadded(bool ? l3 / 60L % 60L : l3 / 60L, token.m_n, text);
        bool = true;
        break;
      case eElapsedSecond: 
        appendPadded(bool ? l3 % 60L : l3, token.m_n, text);
        break;
      case eLiteral: 
        appendLiteral(token, text);
        break;
      }
    }
    return true;
  }
  
  private static void appendPadded(long value, int digits, TextBuffer text)
  {
    // One zero is added for each power of ten that the value is below, up to digits - 1 zeros, so
    // (5, 2) gives "05", (5, 3) gives "005", and (123, 2) gives "123".
    for (long l = 10L; (digits > 1) && (value < l); l *= 10L)
    {
      text.append('0');
      digits--;
    }
    text.append(value);
  }
  
  /**
   * Splits chars from start to end into sections. decimalSeparator and thousandSeparator
   * are the decimal and thousands separators of the code. Returns null on a bad code.
   */
  private static Section[] parse(char[] chars, int start, int end, char decimalSeparator, char thousandSeparator, int[] errorOffset)
  {
    ArrayList sections = new ArrayList();
    ArrayList tokens = new ArrayList();
    Section section = new Section();
    // i is the read position and j the number of characters the current token consumes. bool1,
    // bool2 and bool3 record that a decimal point, an exponent or a slash has been seen in this
    // section.
    int i = start;
    boolean bool1 = false;
    boolean bool2 = false;
    boolean bool3 = false;
    while (i < end)
    {
      char c = chars[i];
      char c2 = i + 1 < end ? chars[(i + 1)] : '\000';
      Token last = tokens.isEmpty() ? null : (Token)tokens.get(tokens.size() - 1);
      byte b = last == null ? eLiteral : last.m_eKind;
      int j = 1;
      if (c == ';')
      {
        // A ';' found with three sections already closed would make a fifth section, so the code
        // is refused there.
        if (sections.size() == 3) {
          return fail(errorOffset, i);
        }
        sections.add(finish(section, tokens));
        section = new Section();
        tokens.clear();
        bool1 = bool2 = bool3 = false;
      }
      else if (c == '"')
      {
        int k = i + 1;
        while ((k < end) && (chars[k] != '"')) {
          k++;
        }
        // An unclosed quote fails at the offset of the opening quote.
        if (k == end) {
          return fail(errorOffset, i);
        }
        tokens.add(new Token(eLiteral, c, 0, new String(chars, i + 1, k - i - 1)));
        j = k - i + 1;
      }
      else if ((c == '\\') || (c == '_') || (c == '*'))
      {
        // An escape, '_' or '*' as the last character has nothing to act on and fails.
        if (c2 == 0) {
          return fail(errorOffset, i);
        }
        // '_' leaves the width of the next character blank, '*' fills the cell with it
        if (c != '*') {
          // "_x" is a blank of the width of x: m_n -1, with x as its character
          tokens.add(c == '_' ? new Token(eLiteral, c2, -1, " ") : new Token(eLiteral, c, 0, String.valueOf(c2)));
        }
        j = 2;
      }
      else if (c == '[')
      {
        int k = i + 1;
        while ((k < end) && (chars[k] != ']')) {
          k++;
        }
        // An unclosed bracket or an unknown bracket content fails at the '['.
        if ((k == end) || (!parseBracket(section, tokens, new String(chars, i + 1, k - i - 1), decimalSeparator))) {
          return fail(errorOffset, i);
        }
        j = k - i + 1;
      }
      else if (c == '@')
      {
        tokens.add(new Token(eText, c, 0, null));
      }
      else if ((end - i >= 7) && (new String(chars, i, 7).equalsIgnoreCase("General")))
      {
        tokens.add(new Token(eGeneral, c, 0, null));
        j = 7;
      }
      else if ((c == '0') || (c == '#') || (c == '?'))
      {
        // A placeholder takes the kind of the latest state: denominator after '/', exponent digit
        // after E, decimal after the point, and integer otherwise; finish later turns the integer
        // placeholders just before '/' into numerators.
        tokens.add(new Token(bool3 ? eDenominator : bool2 ? eExponentDigit : bool1 ? eDecimalDigit : eDigit, c, 0, null));
      }
      else if ((c == decimalSeparator) && ((b == eSecond) || (b == eElapsedSecond)) && (c2 == '0'))
      {
        while ((i + j < end) && (chars[(i + j)] == '0')) {
          j++;
        }
        tokens.add(new Token(eSubSecond, c, j - 1, null));
      }
      else if ((c == decimalSeparator) && (!bool1) && (!bool2) && (!bool3))
      {
        tokens.add(new Token(eDecimal, c, 0, null));
        bool1 = true;
      }
      else if ((c == thousandSeparator) && ((b == eDigit) || (b == eDecimalDigit)))
      {
        // between integer placeholders it groups thousands, after the last each one divides by
        // a thousand
        if ((!bool1) && ((c2 == '0') || (c2 == '#') || (c2 == '?')))
        {
          section.m_bThousands = true;
        }
        else
        {
          while ((i + j < end) && (chars[(i + j)] == thousandSeparator)) {
            j++;
          }
          // Each separator in the run counts, so "0,," adds 2 to m_nScale and "0.0," adds 1.
          section.m_nScale += j;
        }
      }
      else if (((c == 'E') || (c == 'e')) && ((c2 == '+') || (c2 == '-')) && ((b == eDigit) || (b == eDecimalDigit)))
      {
        // E must follow a placeholder and be followed by + or -; otherwise it falls through and
        // prints as a literal.
        tokens.add(new Token(eExponent, c, c2 == '+' ? 1 : 0, "E"));
        bool2 = true;
        j = 2;
      }
      else if ((c == '/') && (b == eDigit) && (!bool1) && (!bool2) && (((c2 >= '0') && (c2 <= '9')) || (c2 == '#') || (c2 == '?')))
      {
        tokens.add(new Token(eSlash, c, 0, null));
        bool3 = true;
        // A slash followed by 1 to 9 reads the whole digit run as a fixed denominator, so "?/16"
        // gives m_n 16 with text "16"; a '0' after the slash is read as a placeholder instead.
        if ((c2 >= '1') && (c2 <= '9'))
        {
          while ((i + j < end) && (chars[(i + j)] >= '0') && (chars[(i + j)] <= '9')) {
            j++;
          }
          String str = new String(chars, i + 1, j - 1);
          tokens.add(new Token(eDenominator, c2, Integer.parseInt(str), str));
        }
      }
      else if ("yYmMdDhHsS".indexOf(c) >= 0)
      {
        // A run of the same letter in any case forms one token; every 'm' is a month until finish
        // decides otherwise.
        while ((i + j < end) && (Character.toLowerCase(chars[(i + j)]) == Character.toLowerCase(c))) {
          j++;
        }
        tokens.add(new Token(dateKind(c), c, j, null));
      }
      else if (((c == 'A') || (c == 'a')) && (end - i >= 5) && (new String(chars, i, 5).equalsIgnoreCase("AM/PM")))
      {
        tokens.add(new Token(eAmPm, c, 5, null));
        section.m_bAmPm = true;
        j = 5;
      }
      else if (((c == 'A') || (c == 'a')) && (end - i >= 3) && (new String(chars, i, 3).equalsIgnoreCase("A/P")))
      {
        tokens.add(new Token(eAmPm, c, 3, null));
        section.m_bAmPm = true;
        j = 3;
      }
      else
      {
        // '%' is counted for scaling and still kept as a literal, so it is printed.
        if (c == '%') {
          section.m_nPercent += 1;
        }
        tokens.add(new Token(eLiteral, c, 0, String.valueOf(c)));
      }
      i += j;
    }
    // The last section is added even when empty, so an empty code or a trailing ';' yields a
    // section with no tokens.
    sections.add(finish(section, tokens));
    return (Section[])sections.toArray(new Section[sections.size()]);
  }
  
  private static Section[] fail(int[] errorOffset, int offset)
  {
    if (errorOffset != null) {
      errorOffset[0] = offset;
    }
    return null;
  }
  
  /**
   * Callers pass only the letters yYmMdDhHsS, so the default case receives only 's' or 'S'.
   */
  private static byte dateKind(char ch)
  {
    switch (Character.toLowerCase(ch))
    {
    case 'y': 
      return eYear;
    case 'm': 
      return eMonth;
    case 'd': 
      return eDay;
    case 'h': 
      return eHour;
    default: 
      return eSecond;
    }
  }
  
  /**
   * Reads a color, a condition, a currency or locale ([$sym-lcid]) or an elapsed time unit.
   */
  private static boolean parseBracket(Section section, ArrayList tokens, String text, char decimalSeparator)
  {
    // Bracket contents are tried in order: a color name, ColorN, a condition, a currency or
    // locale, and an elapsed unit.
    for (int i = 0; i < COLORS.length; i++) {
      if (COLORS[i].equalsIgnoreCase(text))
      {
        section.m_nColor = (i + 1);
        return true;
      }
    }
    if ((text.length() > 5) && (text.substring(0, 5).equalsIgnoreCase("Color"))) {
      try
      {
        section.m_nColor = Integer.parseInt(text.substring(5));
        // ColorN outside 1 to 56 refuses the whole code.
        return (section.m_nColor >= 1) && (section.m_nColor <= 56);
      }
      catch (NumberFormatException localNumberFormatException1)
      {
        return false;
      }
    }
    // Two-character operators come first in CONDITIONS, so "<=5" is not read as "<" followed by
    // "=5".
    for (int i = 0; i < CONDITIONS.length; i++) {
      if (text.startsWith(CONDITIONS[i])) {
        try
        {
          // The locale decimal separator is replaced with '.', so "[>=1,5]" with a ',' decimal
          // gives 1.5.
          section.m_nCondition = Double.parseDouble(text.substring(CONDITIONS[i].length()).trim().replace(decimalSeparator, '.'));
          section.m_eCondition = i;
          return true;
        }
        catch (NumberFormatException localNumberFormatException2)
        {
          return false;
        }
      }
    }
    if (text.startsWith("$"))
    {
      int i = text.indexOf('-');
      // The text between '$' and the first '-' becomes a literal symbol, while a bracket like
      // "[$-409]" adds no token.
      String str = text.substring(1, i < 0 ? text.length() : i);
      if (str.length() > 0) {
        tokens.add(new Token(eLiteral, '$', 0, str));
      }
      return true;
    }
    // An elapsed unit must be one letter repeated, h, m or s in any case, and its length is kept
    // as the padding width; an empty bracket fails.
    if (text.length() > 0)
    {
      char c = Character.toLowerCase(text.charAt(0));
      for (int j = 1; j < text.length(); j++) {
        if (Character.toLowerCase(text.charAt(j)) != c) {
          return false;
        }
      }
      switch (c)
      {
      case 'h': 
        tokens.add(new Token(eElapsedHour, c, text.length(), null));
        return true;
      case 'm': 
        tokens.add(new Token(eElapsedMinute, c, text.length(), null));
        return true;
      case 's': 
        tokens.add(new Token(eElapsedSecond, c, text.length(), null));
        return true;
      }
    }
    return false;
  }
  
  /**
   * Ends a section: "m" next to hours or seconds means minutes, the placeholders just before a
   * fraction's slash are its numerator, and the counts are taken.
   */
  private static Section finish(Section section, ArrayList tokens)
  {
    Token[] arrayOfToken = (Token[])tokens.toArray(new Token[tokens.size()]);
    section.m_tokens = arrayOfToken;
    for (int i = 0; i < arrayOfToken.length; i++)
    {
      Token localToken1 = arrayOfToken[i];
      // A month of one or two letters becomes a minute when the nearest non-literal token before
      // it is an hour, or the nearest one after it is a second. "h:mm" and "mm:ss" give minutes,
      // while "mm/dd" keeps a month.
      if ((localToken1.m_eKind == eMonth) && (localToken1.m_n <= 2))
      {
        Token localToken2 = null;
        Token localToken3 = null;
        for (int j = i - 1; (j >= 0) && (localToken2 == null); j--) {
          if (arrayOfToken[j].m_eKind != eLiteral) {
            localToken2 = arrayOfToken[j];
          }
        }
        for (int j = i + 1; (j < arrayOfToken.length) && (localToken3 == null); j++) {
          if (arrayOfToken[j].m_eKind != eLiteral) {
            localToken3 = arrayOfToken[j];
          }
        }
        if (((localToken2 != null) && ((localToken2.m_eKind == eHour) || (localToken2.m_eKind == eElapsedHour))) || ((localToken3 != null) && ((localToken3.m_eKind == eSecond) || (localToken3.m_eKind == eElapsedSecond)))) {
          localToken1.m_eKind = eMinute;
        }
      }
      if (localToken1.m_eKind == eSlash) {
        // Only the integer placeholders directly before the slash become numerators: in "# ?/?"
        // the space literal stops the walk, so '#' stays the whole part.
        for (int j = i - 1; (j >= 0) && (arrayOfToken[j].m_eKind == eDigit); j--) {
          arrayOfToken[j].m_eKind = eNumerator;
        }
      }
    }
    for (int i = 0; i < arrayOfToken.length; i++)
    {
      Token localToken1 = arrayOfToken[i];
      switch (localToken1.m_eKind)
      {
      case eDigit: 
        section.m_nInt += 1;
        break;
      case eDecimalDigit: 
        section.m_nDec += 1;
        break;
      case eExponent: 
        section.m_nExp += 1;
        break;
      case eNumerator: 
        section.m_nNum += 1;
        break;
      case eDenominator: 
        section.m_nDen += 1;
        break;
      case eText: 
        section.m_bText = true;
        break;
      case eSubSecond: 
        section.m_nSubSecond = localToken1.m_n;
        section.m_bDate = true;
        break;
      case eLiteral: 
        // Literal text is never null here, because every literal token is built with text.
        if (localToken1.m_text.indexOf('(') >= 0) {
          section.m_bParens = true;
        }
        break;
      case eYear: 
      case eMonth: 
      case eDay: 
      case eHour: 
      case eMinute: 
      case eSecond: 
      // Any date, time, AM/PM or elapsed token marks the section as a date, so formatNumber sends
      // it to formatDate.
      case eAmPm: 
      case eElapsedHour: 
      case eElapsedMinute: 
      case eElapsedSecond: 
        section.m_bDate = true;
      }
    }
    return section;
  }
}
