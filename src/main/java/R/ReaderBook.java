package R;

/**
 * The book of a reader's formulas and consolidation ranges (ReaderOperations).
 */
public class ReaderBook {
}
