package R;

import S.Shape;

import java.io.StringWriter;

/**
 * Writes a shape as DrawingML in a cell anchor.
 */
public abstract class ShapeAnchorSerializer
{
	/**
	 * Implementations write the whole anchored shape into w.
	 */
	public abstract void Serialize(StringWriter w, Shape shape, DrawingXmlContext catIds);

	/**
	 * Writes the shape's non-visual properties.
	 */
	protected abstract void writeNonVisualProperties(StringWriter w, Shape shape, DrawingXmlContext catIds);

	/**
	 * Writes the shape's anchor cells with their offsets in EMUs (xdr:from, xdr:to), then its
	 * non-visual properties.
	 */
	protected void writeAnchor(Shape shape, StringWriter w, DrawingXmlContext catIds)
	{
		ShapeAnchor		anchor	= (ShapeAnchor)shape.getClientAnchor();
		// left and top get the from-offsets, and right and bottom the to-offsets, all in EMUs.
		O.Rect	emus	= new O.Rect();
		((SheetDrawing)shape.m_dg).convertShapeOffsetsToEmus(anchor, emus);
		// The output order is xdr:from, then xdr:to, then the non-visual properties.
		w.write("<xdr:from><xdr:col>" + anchor.getCol1() + "</xdr:col><xdr:colOff>" + emus.left
			+ "</xdr:colOff><xdr:row>" + anchor.getRow1() + "</xdr:row><xdr:rowOff>" + emus.top + "</xdr:rowOff></xdr:from>");
		w.write("<xdr:to><xdr:col>" + anchor.getCol2() + "</xdr:col><xdr:colOff>" + emus.right
			+ "</xdr:colOff><xdr:row>" + anchor.getRow2() + "</xdr:row><xdr:rowOff>" + emus.bottom + "</xdr:rowOff></xdr:to>");
		writeNonVisualProperties(w, shape, catIds);
	}
}
