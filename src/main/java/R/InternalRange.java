package R;

import com.mirafen.CellException;

/**
 * A range as the component's own code reaches it (R.Range's API and its hooks): the public range
 * RangeAPI with locking, copying, entries with text runs and the filter on the book's own ranges.
 */
public interface InternalRange
	extends RangeAPI, BI.TrackedCopyable
{
	void getLock();

	void releaseLock();

	BI.TrackedCopyable getDstCopy(BI.CopyContext info);

	void advancedFilter(ParsedFormula listRange, boolean inPlace, boolean uniqueRows, ParsedFormula destRange) throws CellException;

	int setEntry(BI.TextBuffer entry) throws CellException;

	/**
	 * Like setEntry(entry), with fontTable giving the text runs of the entry.
	 */
	int setEntry(BI.TextBuffer entry, O.TextRuns fontTable) throws CellException;
}
