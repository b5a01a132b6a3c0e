/*
 * An invalid-state exception that carries one of the five cell-exception types declared here. Each
 * type is built from a class and a code. The constructor passes the chosen type on to the
 * superclass.
 */
package R;

import com.mirafen.CellException;

public class SheetOperationException extends BI.InvalidStateException
{
	public static final CellException.EType ePasteOverflowsSheet = new CellException.EType(EG.class, 0x40000029);
	public static final CellException.EType ePartialMergedCell = new CellException.EType(EG.class, 0x4000003a);
	public static final CellException.EType eFreezePanesConflict = new CellException.EType(EG.class, 0x40000067);
	public static final CellException.EType eInvalidObject = new CellException.EType(EG.class, 0x40000068);
	public static final CellException.EType ePivotTableChange = new CellException.EType(EG.class, 0x4000006c);

	public SheetOperationException(CellException.EType type)
	{
		super(type);
	}
}
