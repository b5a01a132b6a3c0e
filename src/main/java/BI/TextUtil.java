package BI;

/**
 * Text helpers that take null.
 */
public class TextUtil
{
  /**
   * Equal texts, or both null.
   */
  public static boolean equals(String a, String b)
  {
    // A null a matches only a null b, and equals is never called on null.
    return (null == a) ? null == b : a.equals(b);
  }

  /**
   * Null, empty, or with trim only white space.
   */
  public static boolean isNullOrEmpty(String text, boolean trim)
  {
    return null == text || 0 == (trim ? text.trim() : text).length();
  }

  public static boolean isNotNullOrEmpty(String text, boolean trim)
  {
    return !isNullOrEmpty(text, trim);
  }
}
