package R;

/**
 * The layout of one axis of a pane: the rows (or columns) shown, from the first one (getFirst())
 * on, with their pixel positions. Pixels along the axis: paneStart and visibleStart the first
 * pixel of the pane, paneStart..headingEnd the heading band (headingEnd = paneStart - 1 without
 * headings), beforeCells the last pixel before the cells, cellsEnd the last pixel of the last
 * cell shown, paneEnd the end of the pane (exclusive). lastShown is the last row shown,
 * lastInSheet the last row of the sheet, lastUsed the last used one. A scroll asks for
 * scrollTarget as the new first row (scrollToFirst) or as the last whole row (scrollToLast);
 * scrollChanged tells that the scroll position changed. titleCount title rows (firstLaid.get()
 * the first of them) come before the first row.
 */
public class PaneAxis
{
	private final PanePainter m_painter;
	private final boolean m_bRows;
	private final AxisSizes m_sizes;
	// pixels beyond the pane measured row by row
	private static final int FAR = 100000;

	public int paneStart, headingEnd, beforeCells, visibleStart, paneEnd, cellsEnd, lastShown, lastUsed, lastInSheet, scrollTarget, titleCount, bandStart, bandEnd;
	public boolean scrollToLast, scrollToFirst, scrollChanged;

	private int first;
	/**
	 * -1 until the first layout; until then layOutScroll does not allow a pixel copy.
	 */
	private int laidFirst = -1;
	private boolean dirty = true;
	/**
	 * -1 means no print limit.
	 */
	private int limit = -1;
	private int titleFirst;
	// the layout: index, first pixel and size of each row shown
	private int count;
	/**
	 * Parallel arrays: entry n is row index[n], starting at pixel start[n], size[n] pixels high;
	 * the first titleCount entries are title rows.
	 */
	private int[] index = new int[64];
	private int[] start = new int[64];
	private int[] size = new int[64];
	// results of measureRange and calcRCFromLPos
	private long rangeStart, rangeEnd;
	private int rcFromPos;

	final First firstLaid = new First();

	final class First
	{
		// the first row laid out
		int get()
		{
			return count > 0 ? index[0] : first;
		}
	}

	PaneAxis(PanePainter painter, boolean rows, AxisSizes sizes, int firstIndex)
	{
		m_painter = painter;
		m_bRows = rows;
		m_sizes = sizes;
		first = firstIndex;
		// the scrollbars are yet to show the first position
		scrollChanged = true;
		lastInSheet = rows ? svi().getMaxRow() : svi().getMaxCol();
	}

	private SheetViewInfo svi()
	{
		return m_painter.m_svi;
	}

	private int size(int rc)
	{
		return m_sizes.sizeOf(rc);
	}

	private boolean hidden(int rc)
	{
		return m_painter.m_sheet.isRCHidden(m_bRows ? RowsOrColumns.ROWS : RowsOrColumns.COLUMNS, rc);
	}

	// a heading band is shown where the pane starts at the edge of the view's client area
	private int heading()
	{
		if (!m_painter.m_bShowHeadings)
			return 0;
		O.Bounds client = m_painter.m_view == null ? null : m_painter.m_view.getSplittableRect();
		if (m_bRows)
			return client != null && m_painter.m_bounds.top != client.y ? 0 : m_painter.headingHeight();
		return client != null && m_painter.m_bounds.left != client.x ? 0 : m_painter.headingWidth(this);
	}

	boolean needsLayout()
	{
		return dirty || isScrollPending();
	}

	// lays the axis out
	void layOut()
	{
		paneStart = m_bRows ? m_painter.m_bounds.top : m_painter.m_bounds.left;
		paneEnd = m_bRows ? m_painter.m_bounds.bottom : m_painter.m_bounds.right;
		lastInSheet = m_bRows ? svi().getMaxRow() : svi().getMaxCol();
		lastUsed = m_bRows ? m_painter.m_sheet.getLastRow() : m_painter.m_sheet.getLastCol();
		// Without headings heading() is 0, so headingEnd is paneStart - 1 and the cells start at
		// paneStart.
		headingEnd = paneStart + heading() - 1;
		beforeCells = headingEnd;
		visibleStart = paneStart;
		count = 0;
		int pos = beforeCells + 1;
		// Title rows are laid first, then rows from first on; both loops stop once pos reaches
		// paneEnd, so the last row may be cut.
		for (int rc = titleFirst; rc < titleFirst + titleCount && pos < paneEnd; rc++)
			pos = add(rc, pos);
		// lastShown stays at first - 1 when no row fits.
		lastShown = first - 1;
		for (int rc = first; rc <= lastInSheet && pos < paneEnd && (limit < 0 || rc <= limit); rc++)
		{
			pos = add(rc, pos);
			lastShown = rc;
		}
		cellsEnd = pos - 1;
		laidFirst = first;
		dirty = false;
	}

	private int add(int rc, int pos)
	{
		int s = size(rc);
		// Rows of size 0 (hidden) get no entry, so index can skip rows.
		if (s <= 0)
			return pos;
		if (count == index.length)
		{
			// All three arrays double together: 64, 128, 256 and so on.
			index = java.util.Arrays.copyOf(index, count * 2);
			start = java.util.Arrays.copyOf(start, count * 2);
			size = java.util.Arrays.copyOf(size, count * 2);
		}
		index[count] = rc;
		start[count] = pos;
		size[count] = s;
		count++;
		return pos + s;
	}

	private void layout()
	{
		// Lays out again only when the sizes changed or first moved since the last layout.
		if (dirty || laidFirst != first)
			layOut();
	}

	// sizes changed
	void sizesChanged()
	{
		dirty = true;
	}

	// back to the first row of the upper (left) pane, where the sheet view begins
	void resetFirst()
	{
		first = m_bRows ? svi().getTopRowInUpperPane() : svi().getLeftColInLeftPane();
		dirty = true;
	}

	int getFirst()
	{
		return first;
	}

	void setFirst(int rc)
	{
		// Kept within 0..lastInSheet; while lastInSheet is 0 or less, only the lower bound
		// applies.
		first = Math.max(0, Math.min(rc, lastInSheet > 0 ? lastInSheet : rc));
		dirty = true;
	}

	// the first row a scroll may reach
	int getFirstReachable()
	{
		// In the frozen part (bit 0 of the pane clear for rows, bit 1 for columns), a scroll
		// cannot reach rows before the frozen one.
		boolean frozenPart = m_bRows ? svi().isFrozenPanes() && svi().isSplitY() && (m_painter.m_nPane & 1) == 0
				: svi().isFrozenPanes() && svi().isSplitX() && (m_painter.m_nPane & 2) == 0;
		if (frozenPart)
			return m_bRows ? svi().getFrozenRow() : svi().getFrozenCol();
		return m_bRows ? svi().getMinRow() : svi().getMinCol();
	}

	// the last row shown whole (at least the first)
	int getLastWhole()
	{
		layout();
		// Scans back for a row ending by paneEnd; index >= first skips title rows.
		for (int n = count - 1; n >= 0; n--)
			if (start[n] + size[n] <= paneEnd && index[n] >= first)
				return index[n];
		return first;
	}

	// the last row shown, also in part
	int getLastPartlyShown()
	{
		layout();
		return Math.max(lastShown, first);
	}

	// the last row for print layout
	void setPrintLimit(int last)
	{
		limit = last;
		dirty = true;
	}

	// title rows repeated before the first row
	void setTitles(int first, int last)
	{
		titleFirst = first;
		titleCount = first >= 0 && last >= first ? last - first + 1 : 0;
		dirty = true;
	}

	// a scroll is waiting to be laid out
	boolean isScrollPending()
	{
		return scrollToLast || scrollToFirst || laidFirst != first;
	}

	// the first row that shows rc as the last whole row
	private int firstForLast(int rc)
	{
		// Example: room 100 and rows of 20 pixels give rc and the four rows before it, five rows
		// shown whole.
		int room = paneEnd - beforeCells - 1;
		int rcFirst = rc;
		int used = size(rc);
		while (rcFirst > getFirstReachable())
		{
			int s = size(rcFirst - 1);
			if (used + s > room)
				break;
			used += s;
			rcFirst--;
		}
		return rcFirst;
	}

	// takes over the row a scroll asked for and stores it in the sheet view info
	void apply()
	{
		if (scrollToLast || scrollToFirst)
		{
			// scrollToLast wins when both flags are set; the result is kept between
			// getFirstReachable() and lastInSheet.
			first = Math.max(getFirstReachable(), Math.min(scrollToLast ? firstForLast(scrollTarget) : scrollTarget, lastInSheet));
			scrollToLast = scrollToFirst = false;
			scrollChanged = true;
			m_painter.storeFirst(m_bRows, first);
		}
	}

	// lays out a waiting scroll: delta[0] the pixels the cells move, range the cells band;
	// false when the move is too far to copy pixels
	boolean layOutScroll(int[] delta, int[] range)
	{
		int oldFirst = laidFirst;
		apply();
		int d = 0;
		// d sums the sizes of the rows between the old and new first row, negative when scrolling
		// forward; summing stops once past the pane's cell pixels.
		if (first > oldFirst)
			for (int rc = oldFirst; rc < first && d <= paneEnd - beforeCells - 1; rc++)
				d -= size(rc);
		else
			for (int rc = first; rc < oldFirst && d <= paneEnd - beforeCells - 1; rc++)
				d += size(rc);
		layOut();
		delta[0] = d;
		range[0] = beforeCells + 1;
		range[1] = paneEnd;
		// oldFirst < 0 means nothing was laid out before, so there are no pixels to copy.
		return oldFirst >= 0 && Math.abs(d) < paneEnd - beforeCells - 1;
	}

	// scrolls so that rc is shown whole; true when the first row changed
	boolean scrollToShow(int rc)
	{
		layout();
		// Rows before the reachable ones, such as frozen rows, cannot be scrolled to.
		if (rc < getFirstReachable() || rc < 0 || rc > lastInSheet)
			return false;
		int old = first;
		if (rc < first)
			first = rc;
		else if (rc > getLastWhole())
			first = firstForLast(rc);
		if (first == old)
			return false;
		scrollChanged = true;
		m_painter.storeFirst(m_bRows, first);
		return true;
	}

	// the pixels of rows a..b: getRangeStart() their first pixel, getRangeEnd() their last
	boolean measureRange(int a, int b, boolean exact)
	{
		layout();
		rangeStart = position(a);
		// rangeEnd is the last pixel: a 20-pixel row at 100 gives 100..119.
		rangeEnd = position(b) + size(b) - 1;
		return rangeEnd > beforeCells && rangeStart < paneEnd;
	}

	long getRangeStart()
	{
		return rangeStart;
	}

	long getRangeEnd()
	{
		return rangeEnd;
	}

	// the first pixel of rc, also outside the rows shown
	private long position(int rc)
	{
		for (int n = 0; n < count; n++)
			if (index[n] == rc && n >= titleCount)
				return start[n];
		// a hidden row among those shown starts where the next row shown does
		if (rc >= first && rc <= lastShown)
		{
			for (int n = titleCount; n < count; n++)
				if (index[n] > rc)
					return start[n];
			return cellsEnd + 1;
		}
		// far from the rows shown the default size stands for the rest
		long pos = beforeCells + 1;
		if (rc < first)
		{
			int r = first;
			// Rows are summed only up to FAR pixels beyond the pane; past that, each remaining row
			// counts as the default size.
			for (; r > rc && pos > paneStart - FAR; r--)
				pos -= size(r - 1);
			return pos - (long) (r - rc) * m_sizes.defaultSize();
		}
		pos = cellsEnd + 1;
		int r = lastShown + 1;
		for (; r < rc && pos < paneEnd + FAR; r++)
			pos += size(r);
		return pos + (long) (rc - r) * m_sizes.defaultSize();
	}

	// the row under pixel pos, also outside the rows shown
	void calcRCFromLPos(int pos)
	{
		layout();
		int n = find(pos);
		if (n >= 0)
		{
			rcFromPos = index[n];
			return;
		}
		if (pos <= beforeCells)
		{
			int rc = first;
			long p = beforeCells + 1;
			// Walks back from first to the row covering pos; pixels before the sheet give row 0.
			while (rc > 0 && p > pos)
				p -= size(--rc);
			rcFromPos = rc;
			return;
		}
		int rc = lastShown;
		long p = cellsEnd + 1;
		// Walks on past the last row shown; it stops at lastInSheet.
		while (rc < lastInSheet && p <= pos)
			p += size(++rc);
		rcFromPos = rc;
	}

	int getRCFromLPosRC()
	{
		return rcFromPos;
	}

	private int find(int pos)
	{
		for (int n = 0; n < count; n++)
			if (pos >= start[n] && pos < start[n] + size[n])
				return n;
		return -1;
	}

	// the row under pixel pos into cell (row I, column Z); false when no row shown is there.
	// nearest gives the first or last row shown for a pixel before or after them.
	boolean indexAt(int pos, CellPosition cell, boolean nearest)
	{
		layout();
		int n = find(pos);
		int rc;
		if (n >= 0)
			rc = index[n];
		else if (!nearest || count == 0)
			return false;
		else
			rc = pos <= beforeCells ? firstLaid.get() : index[count - 1];
		if (m_bRows)
			cell.m_nRow = rc;
		else
			cell.m_nCol = rc;
		return n >= 0;
	}

	// the first pixel of the row under pos + slack: a copied band ends on whole rows
	int bandStartAt(int pos, int slack)
	{
		layout();
		int n = find(pos + slack);
		// With no row under pos + slack, pos itself is used, but never before the cells.
		return n >= 0 ? start[n] : Math.max(pos, beforeCells + 1);
	}

	// the pixels bandStart..bandEnd of rows a..b in the rows shown (the title rows on the second pass)
	boolean locateBand(int a, int b, boolean firstPass)
	{
		layout();
		int top = Integer.MAX_VALUE, bottom = -1;
		// The first pass scans the rows after the titles, the second only the title entries;
		// bandEnd is one past the last pixel.
		for (int n = firstPass ? titleCount : 0; n < (firstPass ? count : titleCount); n++)
			if (index[n] >= a && index[n] <= b)
			{
				top = Math.min(top, start[n]);
				bottom = Math.max(bottom, start[n] + size[n]);
			}
		if (bottom < 0)
			return false;
		bandStart = top;
		bandEnd = bottom;
		return true;
	}

	// a move from row from towards row to: to kept in the sheet and past hidden rows
	int moveTarget(int from, int to)
	{
		int min = m_bRows ? svi().getMinRow() : svi().getMinCol();
		int max = m_bRows ? svi().getMaxRow() : svi().getMaxCol();
		to = Math.max(min, Math.min(to, max));
		int step = to < from ? -1 : 1;
		// Skips hidden rows in the direction of the move; running off the sheet gives back from.
		while (hidden(to))
		{
			to += step;
			if (to < min || to > max)
				return from;
		}
		return to;
	}

	// rows shown for painting: count, index, start and size of entry n
	int count()
	{
		layout();
		return count;
	}

	int index(int n)
	{
		return index[n];
	}

	int start(int n)
	{
		return start[n];
	}

	int sizeOf(int n)
	{
		return size[n];
	}
}
