package R;

import com.mirafen.CellException;

public class XG extends CellException
{
	/**
	 * Without a type the error is BI.OC's generic one.
	 */
	public XG()
	{
		this(BI.OC.eGeneric);
	}

	public XG(CellException.EType type)
	{
		super(type);
	}
}
