package CI;

/**
 * Listener of a text edit: its text changed, or its caret or selection moved.
 */
public interface TextWidgetListener
{
  /**
   * Told after each insert or remove; changes to attributes only are not told.
   */
  void textValueChanged(TextWidget widget);

  /**
   * kind is 0 for a caret or selection move; start and end are the selection.
   */
  void update(TextWidget widget, int kind, int start, int end);
}
