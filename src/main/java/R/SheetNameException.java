package R;

import BI.TC;

import com.mirafen.CellException;

/**
 *  Cell exception for invalid sheet and code names.
 */
public class SheetNameException extends TC
{
	// Public attribs
	public static final CellException.EType eInvalidSheetName = new CellException.EType(EG.class, 1073741859);
	/**
	 * The two codes are consecutive and both are registered under EG's class.
	 */
	public static final CellException.EType eInvalidCodeName = new CellException.EType(EG.class, 1073741860);

	/**
	 * Constructor
	 */
	public SheetNameException(CellException.EType type) 
	{
		// Any EType is accepted; the two constants above are the ones defined for names.
		super(type);
	}
}
