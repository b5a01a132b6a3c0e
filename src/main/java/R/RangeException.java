/*
 * A CellException for range operations, carrying one of the types declared here or any other type
 * a caller passes.
 */
package R;

import com.mirafen.CellException;

public class RangeException extends CellException
{
	/**
	 * Each type pairs EG.class with its own code; callers pass one to the constructor.
	 */
	public static final CellException.EType eLastSheet = new CellException.EType(EG.class, 0x4000002b);
	public static final CellException.EType eNoMultipleSheets = new CellException.EType(EG.class, 0x4000002c);
	public static final CellException.EType eOnlyOneArea = new CellException.EType(EG.class, 0x4000002d);
	public static final CellException.EType eOnlyOneCell = new CellException.EType(EG.class, 0x40000066);

	/**
	 * Without a type the error is BI.UnexpectedException's generic one.
	 */
	public RangeException()
	{
		this(BI.UnexpectedException.eGeneric);
	}

	public RangeException(CellException.EType type)
	{
		super(type);
	}
}
