package R;

import S.Shape;

import java.io.StringWriter;

/**
 * Writes one kind of shape as VML: its shape type, then each shape of the kind with its client
 * data.
 */
public abstract class VmlShapeWriter
{
	public abstract void SerializeShapeType(StringWriter sw);

	public abstract void Serialize(StringWriter sw, Shape obj, DrawingXmlContext ctx);

	/**
	 * The x:Anchor text of a shape: col1, dx1, row1, dy1, col2, dx2, row2, dy2, the offsets in
	 * pixels into their cells, as VmlReader.setAnchor reads them.
	 */
	public static String GetAnchorValue(Shape shape)
	{
		ShapeAnchor		anchor	= (ShapeAnchor)shape.getClientAnchor();
		O.DrawingRect	size	= new O.DrawingRect();
		((SheetDrawing)shape.m_dg).getRCSize(anchor, size);
		// Offsets are rounded to the nearest pixel, while the reader truncates when it converts
		// them back.
		return anchor.getCol1() + ", " + pixels(anchor.m_nColOffset1, 1024, size.left) + ", "
			+ anchor.getRow1() + ", " + pixels(anchor.m_nRowOffset1, 256, size.top) + ", "
			+ anchor.getCol2() + ", " + pixels(anchor.m_nColOffset2, 1024, size.right) + ", "
			+ anchor.getRow2() + ", " + pixels(anchor.m_nRowOffset2, 256, size.bottom);
	}

	// offset in parts of a cell of twips size
	private static int pixels(int offset, int parts, int twips)
	{
		// twips / 15 is integer division, so the cell size is a whole number of pixels. A
		// 1440-twip column is 96 pixels, and offset 512 of 1024 gives 48. This is the inverse of
		// VmlReader.convertShapeOffsetsFromEmus.
		return (int)Math.round(offset * (double)(twips / 15) / parts);
	}
}
