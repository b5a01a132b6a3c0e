package R;

/**
 * The anchor of a shape on a sheet: the cells of its top left and bottom right corners and the
 * offsets into them, m_nColOffset1 and m_nColOffset2 in 1024ths of the column's width, m_nRowOffset1 and m_nRowOffset2 in 256ths
 * of the row's height.
 */
public class ShapeAnchor
extends BI.TrackedObject
implements S.ClientAnchor
{
	public short	m_nColOffset1;
	public short	m_nRowOffset1;
	public short	m_nColOffset2;
	public short	m_nRowOffset2;
	/**
	 * The cells of the top left (col1, row1) and bottom right (col2, row2) corners. The setters
	 * take any value without checking it.
	 */
	private int		col1;
	private int		row1;
	private int		col2;
	private int		row2;

	public ShapeAnchor()
	{
	}

	protected ShapeAnchor(ShapeAnchor source, BI.CopyContext info)
	{
		// Only the superclass part is set here; copyFields fills in the cells and offsets.
		super(source, info);
	}

	protected BI.InstanceCopyable newCopy(BI.CopyContext info)
	{
		return new ShapeAnchor(this, info);
	}

	/**
	 * The cells and offsets are copied first, then the superclass part.
	 */
	protected void copyFields(BI.Copyable source, BI.CopyContext info)
	{
		ShapeAnchor	src	= (ShapeAnchor)source;
		col1	= src.col1;
		row1	= src.row1;
		col2	= src.col2;
		row2	= src.row2;
		m_nColOffset1	= src.m_nColOffset1;
		m_nRowOffset1	= src.m_nRowOffset1;
		m_nColOffset2	= src.m_nColOffset2;
		m_nRowOffset2	= src.m_nRowOffset2;
		super.copyFields(source, info);
	}

	public int getCol1()
	{
		return col1;
	}

	public void setCol1(int col)
	{
		col1	= col;
	}

	public int getRow1()
	{
		return row1;
	}

	public void setRow1(int row)
	{
		row1	= row;
	}

	public int getCol2()
	{
		return col2;
	}

	public void setCol2(int col)
	{
		col2	= col;
	}

	public int getRow2()
	{
		return row2;
	}

	public void setRow2(int row)
	{
		row2	= row;
	}
}
