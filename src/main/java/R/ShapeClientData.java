package R;

import S.Shape;

import com.mirafen.GRObject;

/**
 * The client data of a shape: the id its client gave it, whether it is locked, and the one
 * GRObject that wraps it.
 */
public class ShapeClientData
{
	public int		m_nID;
	// Shapes are locked until told otherwise, as cells are.
	public boolean	m_bLocked	= true;
	/**
	 * A new shape moves and sizes with its cells and is printed.
	 */
	public ShapeCellPosition.EPlacement	placement	= ShapeCellPosition.EPlacement.eMoveAndSize;
	public boolean	print	= true;
	final Shape		shape;
	/**
	 * Null until getGRObject first runs.
	 */
	private GRObject	object;

	/**
	 * A text box or note gets its text here with its client data, since ShapeText is made only in this package.
	 */
	public ShapeClientData(Shape shape)
	{
		this.shape	= shape;
		// Any text object the shape already has is kept.
		if(shape.m_eType == 1 && (shape.m_eShape == 3 || shape.m_eShape == 4) && shape.m_ct == null)
			shape.m_ct	= new ShapeText();
	}

	/**
	 * The shape's anchor on its sheet.
	 */
	public ShapeAnchor getAnchor()
	{
		return (ShapeAnchor)shape.getClientAnchor();
	}

	public int getID()
	{
		return m_nID;
	}

	/**
	 * Made on first use, so every call for the same shape gives the same object.
	 */
	public GRObject getGRObject()
	{
		if(object == null)
			object	= new GRObject(shape);
		return object;
	}

	/**
	 * Brings the formulas of a form control up to date; intlMode is how the visit reads formulas.
	 */
	public void recalcFormulas(short intlMode)
	{
		// intlMode is not used. Only form controls are recalculated; any other shape is left as it
		// is.
		if(shape instanceof FormControl)
			((FormControl)shape).recalc();
	}
}
