package R;

import BI.XJ;
import BI.YF;
import BI.YJ;

/**
 * Subclasses supply token lookup and parsing; sharedCopy adds nothing beyond the superclass.
 */
public abstract class UZ extends YF
{
	public abstract TZ findToken(YJ cj);
	public abstract TZ parseToken(int index, int flags, XJ psj);
	public abstract TZ findToken(TZ token, YJ cj);
	public abstract TZ parseToken(int index, int flags, TZ token, XJ psj);
	public abstract TZ findParent(int offset, int flags, TZ token);

	public void sharedCopy(BI.II_2 source, BI.EI_2 sharedInfo)
	{
		super.sharedCopy(source, sharedInfo);
	}


}
