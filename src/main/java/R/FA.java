package R;

import com.mirafen.CellException;

/**
 * All four error types are keyed to EG.class, with distinct codes from 0x40000025 to 0x40000028.
 */
public class FA extends BI.PC {
	/**
	 * The row field name has not been defined.
	 */
	public static final CellException.EType

			eMissingRowFieldName = new CellException.EType(EG.class, 0x40000026),

	/**
	 * The column field name has not been defined.
	 */
	eMissingColumnFieldName = new CellException.EType(EG.class, 0x40000027),

	/**
	 * The source range must refer to a single row or column.
	 */
	eNoSingleRowColumnSource = new CellException.EType(EG.class, 0x40000025),

	/**
	 * The source range is invalid.
	 */
	eInvalidSourceReference = new CellException.EType(EG.class, 0x40000028);

	public FA(CellException.EType type) {
		super(type);
	}
}
