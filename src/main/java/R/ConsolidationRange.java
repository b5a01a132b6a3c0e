package R;

/**
 * A consolidation range that a reader reads (ReaderOperations).
 */
public class ConsolidationRange {
}
