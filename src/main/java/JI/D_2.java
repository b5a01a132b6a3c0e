package JI;

/**
 * Error while reading an XML stream; wraps the parser's exception.
 */
public class D_2 extends Exception {

    public D_2(Exception cause) {
        super(cause);
    }
}
