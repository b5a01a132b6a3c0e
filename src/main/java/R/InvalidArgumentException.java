/*
 * An argument error whose type selects an EG text by code; IA.checkRowAndCol and
 * IA.checkRowsAndCols throw it with eIllegalRange when a row, column or corner order is out of
 * range.
 */
package R;

import com.mirafen.CellException;

public class InvalidArgumentException extends BI.UnexpectedException
{
	public static final CellException.EType eBadFormula = new CellException.EType(EG.class, 0x40000022);
	public static final CellException.EType eBadSheetName = new CellException.EType(EG.class, 0x40000023);
	public static final CellException.EType eIllegalRange = new CellException.EType(EG.class, 0x4000002a);

	public InvalidArgumentException(CellException.EType type)
	{
		super(type);
	}
}
