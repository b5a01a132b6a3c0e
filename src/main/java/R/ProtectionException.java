package R;

import com.mirafen.CellException;

/**
 * A change refused by protection: a locked cell, a protected sheet or book.
 */
public class ProtectionException extends BI.AccessException
{
	/**
	 * One shared type per kind of refusal. The constructor takes one of these three.
	 */
	public static final CellException.EType eLockedCells = new CellException.EType(EG.class, 0x40000069);
	public static final CellException.EType eSheetIsProtected = new CellException.EType(EG.class, 0x4000006a);
	public static final CellException.EType eBookIsProtected = new CellException.EType(EG.class, 0x4000006b);

	public ProtectionException(CellException.EType type)
	{
		super(type);
	}
}
