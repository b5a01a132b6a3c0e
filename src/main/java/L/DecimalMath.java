package L;

/**
 * Math helpers for decimal scaling.
 */
public class DecimalMath
{
  // value times 10 to the given power; negative powers divide, which keeps exact results
  // such as 123 / 10^2 = 1.23 exact.
  public static double pow10(double value, int power)
  {
    // 10^309 and beyond overflow, so larger powers are applied in two steps.
    if (power > 308) {
      return pow10(value * 1.0E308D, power - 308);
    }
    if (power < -308) {
      return pow10(value / 1.0E308D, power + 308);
    }
    if (power < 0) {
      return value / Math.pow(10.0D, -power);
    }
    return value * Math.pow(10.0D, power);
  }
  
  public static double pow10(int power)
  {
    return Math.pow(10.0D, power);
  }
  
  /**
   * The number of digits before the decimal point of a positive value, so 123.4 gives 3, 1 gives 1
   * and 0.05 gives -1 (its first digit is the second after the point).
   */
  public static int firstDigit(double value)
  {
    int i = (int)Math.floor(Math.log10(value)) + 1;
    // log10 may round across a power of ten; the powers themselves decide.
    if (pow10(1.0D, i - 1) > value) {
      i--;
    } else if (pow10(1.0D, i) <= value) {
      i++;
    }
    return i;
  }
  
  public static double log10(double value)
  {
    return Math.log10(value);
  }
  
  public static double floor(double value)
  {
    return Math.floor(value);
  }

  public static int min(int a, int b)
  {
    return Math.min(a, b);
  }

  public static int max(int a, int b)
  {
    return Math.max(a, b);
  }

  public static int min(int a, int b, int c)
  {
    return Math.min(Math.min(a, b), c);
  }
}
