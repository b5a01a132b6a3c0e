/*
 * Abstract token table whose subclasses find or parse a ReaderToken by weighted name or by parser
 * position, optionally relative to an existing token, and find a token's parent; sharedCopy only
 * defers to the base class.
 */
package R;

import BI.StringParser;
import BI.TokenTableBase;
import BI.WeightedName;

public abstract class TokenTable extends TokenTableBase
{
	public abstract ReaderToken findToken(WeightedName name);
	public abstract ReaderToken parseToken(int index, int flags, StringParser parser);
	public abstract ReaderToken findToken(ReaderToken token, WeightedName name);
	public abstract ReaderToken parseToken(int index, int flags, ReaderToken token, StringParser parser);
	public abstract ReaderToken findParent(int offset, int flags, ReaderToken token);

	public void sharedCopy(BI.Copyable source, BI.CopyContext sharedInfo)
	{
		super.sharedCopy(source, sharedInfo);
	}


}
