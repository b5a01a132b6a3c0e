package JI;

/**
 * Error while reading an XML stream; wraps the parser's exception.
 */
public class XmlReadException extends Exception {

    public XmlReadException(Exception cause) {
        super(cause);
    }
}
