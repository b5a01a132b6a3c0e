package R;

/**
 * The range of an external sheet reference that a reader reads (VZ).
 */
public class ExternalSheetRange {
}
