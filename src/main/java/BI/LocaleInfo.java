package BI;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * The conventions of a locale for entering and showing values and formulas: separators, the
 * built-in value formats, and month and day names. An internal locale writes formulas and formats
 * in the fixed syntax of the file formats.
 */
public class LocaleInfo
  extends LocaleObject
{
  /**
   * The codes of the built-in value formats by their index, in the internal syntax.
   */
  static final String[] BUILTIN_FORMATS = { "General", "0", "0.00", "#,##0", "#,##0.00", "\"$\"#,##0_);(\"$\"#,##0)", "\"$\"#,##0_);[Red](\"$\"#,##0)", "\"$\"#,##0.00_);(\"$\"#,##0.00)", "\"$\"#,##0.00_);[Red](\"$\"#,##0.00)", "0%", "0.00%", "0.00E+00", "# ?/?", "# ??/??", "m/d/yyyy", "d-mmm-yy", "d-mmm", "mmm-yy", "h:mm AM/PM", "h:mm:ss AM/PM", "h:mm", "h:mm:ss", "m/d/yyyy h:mm", "General", "General", "General", "General", "General", "General", "General", "General", "General", "General", "General", "General", "General", "General", "#,##0_);(#,##0)", "#,##0_);[Red](#,##0)", "#,##0.00_);(#,##0.00)", "#,##0.00_);[Red](#,##0.00)", "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)", "_(\"$\"* #,##0_);_(\"$\"* (#,##0);_(\"$\"* \"-\"_);_(@_)", "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", "_(\"$\"* #,##0.00_);_(\"$\"* (#,##0.00);_(\"$\"* \"-\"??_);_(@_)", "mm:ss", "[h]:mm:ss", "mm:ss.0", "##0.0E+0", "@" };
  
  public int m_lcidFormat;
  public int m_lcidUI;
  public Separator m_ctDecimalSeparator;
  public Separator m_ctThousandSeparator;
  public Separator m_ctListSeparator;
  public Separator m_ctArrayColSeparator;
  public Separator m_ctArrayRowSeparator;
  public char[] m_listSepAsArray;
  /**
   * Shares the built-in table, so writing into this array changes it for every LocaleInfo.
   */
  public String[] m_valueFormats = BUILTIN_FORMATS;
  String[] m_monthNames;
  String[] m_shortMonthNames;
  // Sunday first
  String[] m_dayNames;
  String[] m_shortDayNames;
  String m_sAM;
  String m_sPM;
  
  /**
   * The info for locale. Regional locales follow the conventions of the US, internal locales
   * the same.
   */
  // the separator of the items of an auto-fill list
  public char m_ctAutoFillSeparator = ',';
  
  LocaleInfo(Group group, int locale)
  {
    // Registered under the locale info type, with both ids set to locale so a Group can find it
    // again.
    super(getObjType());
    this.lcid1 = locale;
    this.lcid2 = locale;
    this.m_lcidFormat = locale;
    this.m_lcidUI = locale;
    // The separators are the same for every locale: '.' for decimals, ',' for thousands, lists and
    // array columns, ';' between array rows.
    this.m_ctDecimalSeparator = new Separator(group, locale, '.');
    this.m_ctThousandSeparator = new Separator(group, locale, ',');
    this.m_ctListSeparator = new Separator(group, locale, ',');
    this.m_ctArrayColSeparator = new Separator(group, locale, ',');
    this.m_ctArrayRowSeparator = new Separator(group, locale, ';');
    // The list separator as a one-character array, matching m_ctListSeparator.
    this.m_listSepAsArray = new char[] { ',' };
    // Names come from Locale.US for every locale, so month, day and AM/PM names are English.
    DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.US);
    // getMonths has 13 entries with the last one empty, so only indexes 0 to 11 are months.
    this.m_monthNames = symbols.getMonths();
    this.m_shortMonthNames = symbols.getShortMonths();
    // DateFormatSymbols keeps the day names from index 1, Sunday
    this.m_dayNames = new String[7];
    this.m_shortDayNames = new String[7];
    // Copies indexes 1 to 7, so here index 0 is Sunday and 6 is Saturday.
    System.arraycopy(symbols.getWeekdays(), 1, this.m_dayNames, 0, 7);
    System.arraycopy(symbols.getShortWeekdays(), 1, this.m_shortDayNames, 0, 7);
    // Index 0 of the AM/PM strings is AM and index 1 is PM.
    this.m_sAM = symbols.getAmPmStrings()[0];
    this.m_sPM = symbols.getAmPmStrings()[1];
  }
  
  /**
   * The type under which a Group keeps locale infos.
   */
  static int getObjType()
  {
    // Must differ from the type of every other LocaleObject a Group keeps, or the cast in
    // Group.getBasicLocaleInfo would fail.
    return 2;
  }
  
  /**
   * The built-in time format of the locale, with seconds if withSeconds: the US clock counts 12
   * hours, h:mm AM/PM (18) or h:mm:ss AM/PM (19).
   */
  public short getPreferredTimeFormatIndex(boolean withSeconds)
  {
    // Indexes into BUILTIN_FORMATS, which must keep these two formats at 18 and 19.
    return (short)(withSeconds ? 19 : 18);
  }
}
