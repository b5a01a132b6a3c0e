package R;

import com.mirafen.CellException;

public class DA extends BI.OC
{
	public static final CellException.EType eBadFormula = new CellException.EType(EG.class, 0x40000022);

	public DA(CellException.EType type)
	{
		super(type);
	}
}
