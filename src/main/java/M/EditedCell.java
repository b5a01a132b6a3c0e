package M;

/**
 * The cell whose text an in-cell text area edits.
 */
public interface EditedCell
{
}
