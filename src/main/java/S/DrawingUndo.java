package S;

/**
 * The book's drawings as undo sees them: it starts the undo record of an edit of a drawing.
 */
public class DrawingUndo
{
  private final DrawingGroup m_group;

  public DrawingUndo(DrawingGroup group)
  {
    m_group = group;
  }

  /**
   * The record of an edit of drawing that starts now; DrawingEdit.end takes the state after it.
   */
  DrawingEdit beginEdit(Drawing drawing)
  {
    // Each call makes a fresh record that belongs to this group's drawings.
    return new DrawingEdit(m_group, drawing);
  }
}
