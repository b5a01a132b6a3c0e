package R;

import java.util.ArrayList;

/**
 * The row or column information of a sheet as runs of RowColRun that cover 0..max without gaps.
 */
public class RowColInfo {
	/** rows sized by their content keep the default size flag when sized again */
	public boolean m_bDefaultAuto;
	int m_nDefSize;
	final int m_nMax;
	final ArrayList<RowColRun> m_runs = new ArrayList<RowColRun>();

	RowColInfo(int defSize, int max, CellFormat format) {
		m_nDefSize = defSize;
		m_nMax = max;
		m_bDefaultAuto = true;
		// One run covering 0..max to start with means find always lands on a run, even before any
		// change.
		m_runs.add(new RowColRun(0, max, defSize, format));
	}

	/**
	 * The default size.
	 */
	public int getDefaultSize() {
		return m_nDefSize;
	}

	/**
	 * The run that holds row or column rc.
	 */
	public RowColRun getInfo(int rc) {
		return m_runs.get(find(rc));
	}

	/**
	 * Binary search for the last run whose first index is at most rc. The runs are sorted and
	 * leave no gaps, so that run holds rc. With runs starting at 0, 5 and 9, rc 7 gives index 1.
	 */
	private int find(int rc) {
		int lo = 0, hi = m_runs.size() - 1;
		while (lo < hi) {
			// mid rounds up, so lo = mid still narrows the range when hi is lo + 1.
			int mid = (lo + hi + 1) >>> 1;
			if (m_runs.get(mid).m_nFirst <= rc)
				lo = mid;
			else
				hi = mid - 1;
		}
		return lo;
	}

	/**
	 * Splits the runs so that one starts at rc; the index of that run.
	 */
	private int split(int rc) {
		int i = find(rc);
		RowColRun info = m_runs.get(i);
		if (info.m_nFirst == rc)
			return i;
		// The new run takes the old run's information from rc to its end, and the old run then
		// ends at rc - 1. Splitting run 0..9 at 4 gives 0..3 and 4..9.
		m_runs.add(i + 1, new RowColRun(info, rc, info.m_nLast));
		info.m_nLast = rc - 1;
		return i + 1;
	}

	/**
	 * The runs first..last, split off from their neighbours.
	 */
	ArrayList<RowColRun> runs(int first, int last) {
		int i = split(first);
		// Splitting at last + 1 cuts off the rows after last. When last is m_nMax there are none
		// to cut.
		if (last < m_nMax)
			split(last + 1);
		ArrayList<RowColRun> list = new ArrayList<RowColRun>();
		for (; i < m_runs.size() && m_runs.get(i).m_nFirst <= last; i++)
			list.add(m_runs.get(i));
		return list;
	}

	/**
	 * Gives first..last the size; isDefault marks it the default size, auto a row height that
	 * follows the content.
	 */
	public void setSize(int first, int last, int size, boolean isDefault, boolean auto) {
		for (RowColRun info : runs(first, last)) {
			info.m_nSize = size;
			info.m_bDefault = isDefault;
			info.m_bAutoSize = auto;
		}
		merge();
	}

	/**
	 * The sum of the sizes of the rows or columns before rc that are not hidden.
	 */
	long sumTo(int rc) {
		long sum = 0;
		for (RowColRun info : m_runs) {
			if (info.m_nFirst >= rc)
				break;
			if (!info.m_bHidden)
				sum += (long) info.m_nSize * (Math.min(info.m_nLast, rc - 1) - info.m_nFirst + 1);
		}
		return sum;
	}

	void setHidden(int first, int last, boolean hidden) {
		for (RowColRun info : runs(first, last))
			info.m_bHidden = hidden;
		merge();
	}

	/**
	 * Joins neighbouring runs that hold the same information.
	 */
	void merge() {
		// Walks backwards so that removing run i leaves the runs still to be visited at their
		// indices. Formats count as equal only when they are the same object.
		for (int i = m_runs.size() - 1; i > 0; i--) {
			RowColRun a = m_runs.get(i - 1), b = m_runs.get(i);
			if (a.m_nSize == b.m_nSize && a.m_bDefault == b.m_bDefault && a.m_bHidden == b.m_bHidden && a.m_bAutoSize == b.m_bAutoSize
				&& a.m_format == b.m_format) {
				a.m_nLast = b.m_nLast;
				m_runs.remove(i);
			}
		}
	}

	/**
	 * The default size, given too to the runs that keep it.
	 */
	void setDefaultSize(int size) {
		m_nDefSize = size;
		// Only runs flagged default follow the new size; runs sized by hand keep theirs.
		for (RowColRun info : m_runs)
			if (info.m_bDefault)
				info.m_nSize = size;
	}

	void setFormat(int first, int last, CellFormat format) {
		for (RowColRun info : runs(first, last))
			info.m_format = format;
		merge();
	}

	/**
	 * Ends a reader's changes: joins the runs that became alike.
	 */
	public void finishRead() {
		merge();
	}

	void copy(RowColInfo src) {
		m_bDefaultAuto = src.m_bDefaultAuto;
		m_nDefSize = src.m_nDefSize;
		m_runs.clear();
		// Each run is copied, not shared, so splitting or sizing one sheet's runs leaves src
		// unchanged.
		for (RowColRun info : src.m_runs)
			m_runs.add(new RowColRun(info, info.m_nFirst, info.m_nLast));
	}
}
