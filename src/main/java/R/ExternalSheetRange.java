package R;

/**
 * The range of an external sheet reference that a reader reads (ReaderOperations).
 */
public class ExternalSheetRange {
}
