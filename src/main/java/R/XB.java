/*
 * Tracked copyables that refresh from a pivot cache and finish reading.
 */
package R;

import com.mirafen.CellException;

public interface XB
extends BI.TrackedCopyable
{
	void refresh(V.PivotCache parser) throws CellException;
	void finishRead();
}
