package R;

/**
 * A consolidation range that a reader reads (VZ).
 */
public class ConsolidationRange {
}
