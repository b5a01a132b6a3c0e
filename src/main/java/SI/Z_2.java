package SI;

/**
 * Thrown when a published value is asked for but was not set.
 */
public class Z_2 extends RuntimeException {
   public Z_2(String message) {
      super(message);
   }
}
