package R;

import BI.XJ;
import BI.YF;
import BI.YJ;

/**
 * Subclasses supply token lookup and parsing; sharedCopy adds nothing beyond the superclass.
 */
public abstract class TokenTable extends YF
{
	public abstract ReaderToken findToken(YJ cj);
	public abstract ReaderToken parseToken(int index, int flags, XJ psj);
	public abstract ReaderToken findToken(ReaderToken token, YJ cj);
	public abstract ReaderToken parseToken(int index, int flags, ReaderToken token, XJ psj);
	public abstract ReaderToken findParent(int offset, int flags, ReaderToken token);

	public void sharedCopy(BI.II_2 source, BI.EI_2 sharedInfo)
	{
		super.sharedCopy(source, sharedInfo);
	}


}
