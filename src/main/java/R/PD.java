package R;

import com.mirafen.CellException;

public class PD extends CellException
{
	public static final CellException.EType ePasteOverflowsSheet = new CellException.EType(EG.class, 0x40000029);

	public PD(CellException.EType type)
	{
		super(type);
	}
}
