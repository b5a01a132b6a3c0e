package V;

import BI.CopyContext;
import BI.Copyable;
import BI.InstanceCopyable;
import BI.TextBuffer;

import R.RangeCellFormat;
import R.Sheet;
import R.CellRange;
import R.RangeHook;
import R.ParsedFormula;
import R.Range;
import R.InternalRange;

import com.mirafen.CellException;

/**
 * Check hook of a group: it shares the group's writes while an area of the group starts in a
 * pivot range, and refuses a write into a pivot range.
 */
public class PivotCheckHook extends RangeHook implements PivotRangeRange
{
	private Range group;
	/**
	 * The pivot range found by the last look at the group, null while the hook takes no part.
	 */
	private PivotRange pivot;
	private Check check;

	public PivotCheckHook(Range group)
	{
		this.group = group;
	}

	protected PivotCheckHook(PivotCheckHook source, CopyContext info)
	{
		// group and pivot are filled in later by copyFields, not here.
		super(source, info);
	}

	@Override
	protected InstanceCopyable newCopy(CopyContext info)
	{
		return new PivotCheckHook(this, info);
	}

	@Override
	protected void copyFields(Copyable object, CopyContext info)
	{
		PivotCheckHook original = (PivotCheckHook) object;
		group = (Range) original.group.getDstCopy(info);
		// The copy refers to the same pivot range object until its own next look replaces it.
		pivot = original.pivot;
	}

	public PivotRangeRange getAPI()
	{
		return this;
	}

	/**
	 * The pivot range that holds the top-left cell of an area of the group, or null.
	 */
	PivotRange findPivotRange()
	{
		// One area object is reused for every getArea call. The first match wins, in sheet order
		// and then area order.
		CellRange area = new CellRange();
		for (int s = 0; s < group.getSheetCount(); s++)
		{
			Sheet sheet = group.getSheet(s);
			for (int a = 0; a < group.getAreaCount(); a++)
			{
				group.getArea(a, area);
				PivotRange range = sheet.getPivotRange(area);
				if (null != range)
					return range;
			}
		}
		return null;
	}

	/**
	 * 1 (shared) while an area of the group starts in a pivot range, else 0.
	 */
	@Override
	public short checkSSRange()
	{
		// Each call refreshes pivot, so writes are judged by the state found at the most recent
		// look.
		pivot = findPivotRange();
		return (short) ((null != pivot) ? 1 : 0);
	}

	@Override
	public InternalRange getSSRangeAPI()
	{
		// Built once on first use and then reused.
		if (null == check)
			check = new Check();
		return check;
	}

	@Override
	public void clear()
	{
		pivot = null;
	}

	@Override
	public void invalidate()
	{
		pivot = findPivotRange();
	}

	@Override
	public void unhook()
	{
		pivot = null;
	}

	@Override
	public void checkLegal()
	{
		pivot = findPivotRange();
	}

	@Override
	public void updateSSRange()
	{
		pivot = findPivotRange();
	}

	/**
	 * Refuses writes while the group starts in a pivot range; reads are the group's own.
	 */
	class Check extends Range.HookAPIImpl
	{
		Check()
		{
			super(group);
		}

		@Override
		protected InstanceCopyable newCopy(CopyContext info)
		{
			// The copy of a Check is the Check of the hook's destination copy, so each hook copy
			// keeps a single Check.
			return (InstanceCopyable) ((PivotCheckHook) PivotCheckHook.this.getDstCopy(info)).getSSRangeAPI();
		}

		private void checkWrite() throws CellException
		{
			// This tests the range found at the last look, not the sheet as it is now.
			if (null != pivot)
				throw new R.SheetOperationException(R.SheetOperationException.ePivotTableChange);
		}

		public int setEntry(TextBuffer entry) throws CellException
		{
			checkWrite();
			return 0;
		}

		public int setEntry(TextBuffer entry, O.TextRuns fontTable) throws CellException
		{
			checkWrite();
			return 0;
		}

		public RangeCellFormat getCellFormat() throws CellException
		{
			return group.getDefaultImpl().getCellFormat();
		}

		public RangeCellFormat getCellFormat(int row, int col) throws CellException
		{
			return group.getDefaultImpl().getCellFormat(row, col);
		}

		public String getEntry() throws CellException
		{
			return group.getDefaultImpl().getEntry();
		}

		public void setCellFormat(RangeCellFormat format) throws CellException
		{
			checkWrite();
		}

		public void advancedFilter(ParsedFormula listRange, boolean inPlace, boolean uniqueRows, ParsedFormula destRange) throws CellException
		{
			checkWrite();
		}

		public T.DataFilterAPI autoFilter() throws CellException
		{
			// The hook manager then starts the filter through the group's own implementation.
			checkWrite();
			return null;
		}
	}
}
