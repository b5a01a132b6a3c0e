package R;

/**
 * A token of a reader's token table (TokenTable).
 */
public class ReaderToken {
}
