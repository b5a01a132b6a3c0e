/*
 * Wraps an enum constant with an optional published ordinal and name. Only code in package SI can
 * set or clear them. The getters throw ValueNotSetException when a value is absent, so callers
 * check hasPublishedOrdinal or hasPublishedName first.
 */
package SI;

public final class PublishedEnum {
   private final Enum enumValue;
   private Integer intValue;
   private String name;

   /**
    * The name starts as the constant's own name and the ordinal starts unset.
    */
   PublishedEnum(Enum enumValue) {
      this.enumValue = enumValue;
      this.intValue = null;
      this.name = this.enumValue.name();
   }

   void setPublishedOrdinal(int ordinal) {
      this.intValue = ordinal;
   }

   void setPublishedName(String name) {
      this.name = name;
   }

   void clearPublishedName() {
      this.name = null;
   }

   public Enum getEnumValue() {
      return this.enumValue;
   }

   public boolean hasPublishedOrdinal() {
      return this.intValue != null;
   }

   /**
    * Throws ValueNotSetException rather than returning a default when no ordinal was set.
    */
   public int getPublishedOrdinal() {
      if (this.intValue == null) {
         throw new ValueNotSetException("No published ordinal");
      } else {
         return this.intValue;
      }
   }

   public boolean hasPublishedName() {
      return this.name != null;
   }

   public String getPublishedName() {
      if (this.name == null) {
         throw new ValueNotSetException("No published name");
      } else {
         return this.name;
      }
   }
}
