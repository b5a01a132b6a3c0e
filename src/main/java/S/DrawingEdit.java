package S;

/**
 * The undo record of an edit of a drawing's shapes: which shapes the drawing held and where they
 * were, before and after. While the record lives, the client's undo client (R.DrawingUndoClient) keeps the
 * formulas of those shapes current.
 */
public class DrawingEdit
  implements M.UndoableEdit
{
  private final DrawingGroup m_group;
  private final Drawing m_drawing;
  private final State m_before;
  private State m_after;
  private R.DrawingUndoClient m_undoClient;

  DrawingEdit(DrawingGroup group, Drawing drawing)
  {
    m_group = group;
    m_drawing = drawing;
    // The before state is taken here, so the edit must begin before any change to the drawing.
    m_before = new State();
    // The undo client may be null; die checks for it.
    m_undoClient = drawing.getClient().getUndoClient(this);
  }

  /**
   * Takes the state after the edit.
   */
  void end()
  {
    m_after = new State();
  }

  public DrawingGroup getDrawingGroup()
  {
    return m_group;
  }

  public int getDrawingCount()
  {
    // An edit always covers exactly one drawing.
    return 1;
  }

  public Drawing getDrawing(int index)
  {
    return m_drawing;
  }

  public void undo()
  {
    m_before.restore();
  }

  public void redo()
  {
    // Redo does nothing until end has taken the after state.
    if (m_after != null)
      m_after.restore();
  }

  public void die()
  {
    // die may run more than once; the undo client is dropped after the first call.
    if (m_undoClient != null)
    {
      m_undoClient.die();
      m_undoClient = null;
    }
  }

  /**
   * The top-level shapes of the drawing with their anchors and visibility.
   */
  private class State
  {
    private final Shape[] shapes;
    private final ClientAnchor[] anchors;
    private final boolean[] visible;

    State()
    {
      int n = m_drawing.getShapeCount();
      shapes = new Shape[n];
      anchors = new ClientAnchor[n];
      visible = new boolean[n];
      for (int i = 0; i < n; i++)
      {
        shapes[i] = m_drawing.getShapeImpl(i);
        // Anchors are cloned because a drag may change a shape's anchor object in place; restore
        // clones again so the state can be applied more than once.
        anchors[i] = shapes[i].m_anchor != null ? (ClientAnchor) shapes[i].m_anchor.clone(new BI.CopyContext()) : null;
        visible[i] = shapes[i].m_visible;
      }
    }

    void restore()
    {
      // Shapes added after this state are removed first, walking backward so removals don't shift
      // shapes still to check.
      for (int i = m_drawing.getShapeCount(); --i >= 0; )
      {
        Shape shape = m_drawing.getShapeImpl(i);
        if (indexOf(shape) < 0)
          m_drawing.deleteShape(shape);
      }
      BI.ObjectArray list = m_drawing.getPatriarchGroupShape().m_shapes;
      for (int i = 0; i < shapes.length; i++)
      {
        Shape shape = shapes[i];
        boolean present = false;
        // Shapes deleted since this state are found by identity and added back.
        for (int j = list.getSize(); --j >= 0 && !present; )
          present = list.getObject(j) == shape;
        if (!present)
          m_drawing.addShape(shape);
        shape.m_visible = visible[i];
        shape.setClientAnchor(anchors[i] != null ? (ClientAnchor) anchors[i].clone(new BI.CopyContext()) : null);
      }
      // The top group is then rebuilt in the saved back-to-front order.
      list.clear();
      for (int i = 0; i < shapes.length; i++)
        list.add(shapes[i]);
      m_drawing.setModified();
    }

    private int indexOf(Shape shape)
    {
      for (int i = 0; i < shapes.length; i++)
        if (shapes[i] == shape)
          return i;
      return -1;
    }
  }
}
