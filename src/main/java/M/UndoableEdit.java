package M;

/**
 * An undoable edit: undo and redo swap the edited state, die releases what the edit holds.
 */
public interface UndoableEdit
{
  /**
   * Undo and redo each reverse the other, so calls alternate.
   */
  void undo();

  void redo();

  void die();
}
