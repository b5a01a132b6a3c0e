package M;

/**
 * The undo hook of a controller: it says whether edits are wanted, takes each edit once done and
 * drops the kept edits.
 */
public interface UndoAdapter
{
  boolean wantsUndoableEdit();

  /**
   * Gets each edit after its change is already made.
   */
  void fireUndoableEdit(UndoableEdit edit);

  /**
   * Drops the edits kept so far, after a change that cannot be undone.
   */
  void clearUndoableEdits();
}
