package com.mirafen;

/**
 * The position of a graphic object, in columns and rows as GRObject.setPos takes it.
 */
public class GRObjectPos
{
  /**
   * Fields are final, so moving an object needs a new position.
   */
  public final double left;
  public final double top;
  public final double right;
  public final double bottom;

  public GRObjectPos(double left, double top, double right, double bottom)
  {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }
}
