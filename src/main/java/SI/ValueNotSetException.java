package SI;

/**
 * Thrown when a published value is asked for but was not set.
 */
public class ValueNotSetException extends RuntimeException {
   /**
    * Unchecked, so methods that throw it need not declare it.
    */
   public ValueNotSetException(String message) {
      super(message);
   }
}
