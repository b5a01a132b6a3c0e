package R;

/**
 * A token of a reader's token table (UZ).
 */
public class ReaderToken {
}
