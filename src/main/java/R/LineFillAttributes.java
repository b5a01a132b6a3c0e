package R;

import S.Shape;

/**
 * Line and fill attributes of a shape in the terms of GRObject: the pen style is the shape's line
 * dashing (462: 0 solid, 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot), the pen weight is in points
 * (459 holds EMUs), and the pattern is 0 for no fill, 1 for solid and above for the fill type
 * (384) one below it.
 */
public class LineFillAttributes
{
	public static short getGRObjectPenStyle(Shape shape)
	{
		return (short) shape.getInt((short) 462);
	}

	public static void setDrawingPenStyle(Shape shape, short style)
	{
		shape.putInt((short) 462, style);
	}

	public static int getGRObjectPenWeight(Shape shape)
	{
		// EMUs to points at 12700 per point, rounded: 25400 gives 2.
		return (int) Math.round(shape.getInt((short) 459) / 12700.0);
	}

	public static void setDrawingPenWeight(Shape shape, int weight)
	{
		// Goes through setLineWidth, not through property 459 directly.
		shape.setLineWidth(weight);
	}

	public static short getGRObjectPattern(Shape shape)
	{
		// The stored fill type is one below the pattern, so fill type 0 reads as pattern 1.
		return (short) (shape.getInt((short) 384) + 1);
	}

	public static void setDrawingPattern(Shape shape, short pattern)
	{
		shape.putInt((short) 384, pattern - 1);
	}
}
