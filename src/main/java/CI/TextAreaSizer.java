package CI;

/**
 * Sizes an auto-sizing text area: gets the bounds it wants, sets the bounds it may take and
 * returns true if they changed.
 */
public interface TextAreaSizer
{
  /**
   * The area takes the bounds as changed only when this returns true.
   */
  boolean sizeTextArea(O.Bounds bounds);
}
