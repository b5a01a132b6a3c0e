package R;

import BI.CopyContext;

/**
 * Anchor that a sheet keeps on a range of its cells, such as a merged area or the header row of
 * an autofilter.
 */
public abstract class AbstractRangeAnchor extends BI.TrackedObject
{
	/**
	 * A change of cells that covers only part of an anchor's range.
	 */
	public static class Params
	{
	}

	protected AbstractRangeAnchor()
	{
	}

	protected AbstractRangeAnchor(AbstractRangeAnchor source, CopyContext info)
	{
		super(source, info);
	}

	/**
	 * The anchor that stands for this one in the copy made with info.
	 */
	public AbstractRangeAnchor getClonedAnchor(CopyContext info)
	{
		// The copy recorded for this anchor under info, which is cast back to an anchor.
		return (AbstractRangeAnchor) getDstCopy(info);
	}

	/**
	 * Throws SheetOperationException when the anchor refuses a change to part of its range; by default it allows it.
	 */
	public void checkPartialChange(Params params) throws SheetOperationException
	{
	}
}
