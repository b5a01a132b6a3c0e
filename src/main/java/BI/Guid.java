package BI;

/**
 * GUID value, read from text of the form {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX} (braces optional).
 */
public final class Guid {
   private final long m_nHigh;
   private final long m_nLow;

   /**
    * Throws IllegalArgumentException when the text is not a GUID.
    */
   public Guid(String text) {
      String digits = text;
      // The braces come off only when both are there: 38 characters with { first and } last.
      if (digits.length() == 38 && digits.charAt(0) == '{' && digits.charAt(37) == '}') {
         digits = digits.substring(1, 37);
      }
      if (digits.length() != 36) {
         throw new IllegalArgumentException(text);
      }
      long high = 0;
      long low = 0;
      for (int i = 0; i < 36; i++) {
         char c = digits.charAt(i);
         // Dashes sit at 8, 13, 18 and 23, splitting the digits 8-4-4-4-12.
         if (i == 8 || i == 13 || i == 18 || i == 23) {
            if (c != '-') {
               throw new IllegalArgumentException(text);
            }
            continue;
         }
         // Character.digit takes either case and gives -1 for a character that is not a hex digit.
         int digit = Character.digit(c, 16);
         if (digit < 0) {
            throw new IllegalArgumentException(text);
         }
         // The first 16 hex digits (through the third group) fill the high half.
         if (i < 19) {
            high = (high << 4) | digit;
         } else {
            // Each half takes exactly 16 hex digits of 4 bits, so no digit is shifted out of its
            // long.
            low = (low << 4) | digit;
         }
      }
      this.m_nHigh = high;
      this.m_nLow = low;
   }

   public boolean equals(Object other) {
      return other instanceof Guid && ((Guid) other).m_nHigh == this.m_nHigh && ((Guid) other).m_nLow == this.m_nLow;
   }

   public int hashCode() {
      // Equal Guids have equal halves, so they always hash alike.
      return Long.hashCode(this.m_nHigh ^ this.m_nLow);
   }
}
