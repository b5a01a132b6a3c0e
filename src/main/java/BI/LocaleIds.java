package BI;

/**
 * Locale ids. Ids with bit 29 set are internal locales; the other positive ids are regional.
 */
public class LocaleIds
{
  /**
   * 1415342, the regional locale that the library's texts and tables are made for.
   */
  public static int getDefault()
  {
    return 1415342;
  }
  
  /**
   * The name of the font that the user interface of locale shows its texts in.
   */
  public static String getUIFont(int locale)
  {
    // The same font for every locale.
    return "Dialog";
  }
  
  private static LocaleInfo defaultInfo;
  
  /**
   * The locale info of the default locale, made once for all groups.
   */
  public static synchronized LocaleInfo getDefaultBasicLocaleInfo()
  {
    if (defaultInfo == null)
      defaultInfo = new Group().getBasicLocaleInfo(getDefault());
    return defaultInfo;
  }
  
  /**
   * The locale info of locale in group.
   */
  public static LocaleInfo getBasicLocaleInfo(Group group, int locale)
  {
    return group.getBasicLocaleInfo(locale);
  }
  
  public static boolean isAnyInternalLocale(int locale)
  {
    // 0x60000000 is bits 29 and 30, so either bit counts as internal here.
    return (locale & 0x60000000) != 0;
  }
  
  public static boolean isKindOfRegionalLocale(int locale)
  {
    // Checks only bit 29; an id with bit 30 alone passes both this and isAnyInternalLocale.
    return locale > 0 && (locale & 0x20000000) == 0;
  }
}
