package R;

/**
 * Marks the parts of the sheet component that work on a book's sheets: its ranges, its controller
 * and trackers, its filters.
 */
public interface SheetComponentPart
{
}
