package S;

/**
 * The controller of the view under a drawing view (R.SheetController): it edits the text of a text box in
 * place.
 */
public interface ClientController
{
  boolean isEditTextbox();

  boolean isEditTextbox(R.ShapeText text);

  void startEditTextbox(R.ShapeText text, O.Rect bounds);

  void setEditTextboxBounds(O.Rect bounds);

  /**
   * DrawingController passes true when another shape is pressed, and false when the shape being
   * edited is deleted.
   */
  void endEditTextbox(boolean commit);

  /**
   * A shape's object was clicked; the controller's listeners hear of it.
   */
  void notifyObjClicked(com.mirafen.GRObject object);
}
