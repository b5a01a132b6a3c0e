package R;

/**
 * Paints one pane of a sheet view through O.DeviceContext: the cells with their formats (fill, font,
 * number format, alignment), gridlines, the row and column headings, the selection and the fill
 * handle. Its axes m_rowList and m_colList place the rows and columns; m_nPixelsPerInchX and m_nPixelsPerInchY are the pixels
 * per inch at the scale m_nScale, m_nFontPixelsPerInch the device's pixels per inch for fonts. Chart sheets scroll
 * through m_chartScroll. It is also the drawing layer's client painter of the pane.
 */
public class PanePainter
implements S.ClientPainter
{
	final int m_nPane;
	public PaneAxis m_rowList;
	public PaneAxis m_colList;
	Book m_book;
	private final BI.NumberDigits digits = new BI.NumberDigits();
	O.Palette m_palette;
	Sheet m_sheet;
	int m_nScale;
	int m_nFontPixelsPerInch = 96;
	int m_nPixelsPerInchX = 96;
	int m_nPixelsPerInchY = 96;
	int m_nLaidOut;
	int m_nLineWidth = 1;
	int m_nLineHeight = 1;
	boolean m_bShowHeadings = true;
	O.Rect m_bounds = new O.Rect();
	AxisSizes m_colSizes;
	AxisSizes m_rowSizes;
	ChartScroll m_chartScroll = new ChartScroll();
	SheetView m_view;
	SheetViewInfo m_svi;
	private O.DeviceContext m_dc;
	private CellRange dropRange;

	public PanePainter()
	{
		this(3);
	}

	public PanePainter(int pane)
	{
		m_nPane = pane;
	}

	// the scroll position of a chart sheet larger than the pane
	static class ChartScroll
	{
		int x, y;

		void scroll(boolean vertical, int event, int thumbPos, int pageSize, int min, int max)
		{
			int pos = vertical ? y : x;
			switch (event)
			{
			case 0:
				// Events 0 and 1 move by 16 per unit of pageSize, and by at least 16 when pageSize
				// is 0 or negative; pageSize 10 moves 160. Events 2 and 3 move a fixed 160, events
				// 4 and 5 jump to the thumb, and any other event only clamps.
				pos += 16 * Math.max(pageSize, 1);
				break;
			case 1:
				pos -= 16 * Math.max(pageSize, 1);
				break;
			case 2:
				pos += 160;
				break;
			case 3:
				pos -= 160;
				break;
			case 4:
			case 5:
				pos = thumbPos;
				break;
			default:
				break;
			}
			// The clamp is applied last, so when min exceeds max the position becomes min.
			pos = Math.max(min, Math.min(pos, max));
			if (vertical)
				y = pos;
			else
				x = pos;
		}

		void takeScrollbars(CI.ScrollbarWidget horizontal, CI.ScrollbarWidget vertical)
		{
			x = horizontal.getValue();
			y = vertical.getValue();
		}
	}

	void init(Sheet sheet, BookViewInfo bvi, SheetView view, M.ViewAdapter adapter, boolean print, boolean scaleToFit)
	{
		m_sheet = sheet;
		m_book = sheet.m_book;
		m_palette = m_book.getPalette();
		m_view = view;
		m_svi = sheet.getViewInfo(bvi);
		m_nScale = m_svi.getScale();
		// A printed pane shows no headings, and its axes start at row and column 0.
		m_bShowHeadings = m_svi.isShowRowColHeaders() && !print;
		m_colSizes = new AxisSizes(this, false);
		m_rowSizes = new AxisSizes(this, true);
		m_rowList = new PaneAxis(this, true, m_rowSizes, print ? 0 : m_svi.getTopRowInPane(m_nPane));
		m_colList = new PaneAxis(this, false, m_colSizes, print ? 0 : m_svi.getLeftColInPane(m_nPane));
		m_nLaidOut = 0;
	}

	void setDC(O.DeviceContext dc)
	{
		m_dc = dc;
		scaleChanged();
	}

	// the scale m_nScale changed: pixels per inch, digit width and line thickness follow
	void scaleChanged()
	{
		// Before a device context is set, the 96 defaults stay and nothing is measured.
		if (m_dc == null)
			return;
		m_nFontPixelsPerInch = m_dc.getLogPixelsY();
		// m_nPixelsPerInchX and m_nPixelsPerInchY carry the scale, but m_nFontPixelsPerInch does
		// not, because setFont gets m_nScale separately. At 96 dpi and scale 150 the cell axes use
		// 144, and the line width is 144 / 96 = 1. At scale 200 it is 2, and at scale 75 it
		// truncates to 0, which the Math.max turns back into 1.
		m_nPixelsPerInchX = m_dc.getLogPixelsX() * m_nScale / 100;
		m_nPixelsPerInchY = m_dc.getLogPixelsY() * m_nScale / 100;
		m_nLineWidth = Math.max(1, m_nPixelsPerInchX / 96);
		m_nLineHeight = Math.max(1, m_nPixelsPerInchY / 96);
		if (m_book != null)
		{
			m_dc.setFont(m_book.getDefaultFont(), m_nScale, m_nFontPixelsPerInch);
			// The digit width is never 0, even if the font reports 0 for '0'. Heading widths are
			// multiples of it.
			m_colSizes.digitWidth = Math.max(1, m_dc.getTextWidth('0'));
		}
		// This needs init to have run, because the axes are used here without a null check.
		m_rowList.sizesChanged();
		m_colList.sizesChanged();
	}

	// lays out the pane, with any scroll that waits
	void layout(int layout)
	{
		m_rowList.apply();
		m_colList.apply();
		m_rowList.layOut();
		m_colList.layOut();
		m_nLaidOut = 1;
		// a scroll moved the pane: the scrollbars show the new position
		if ((m_rowList.scrollChanged || m_colList.scrollChanged) && m_view != null)
		{
			// The flags are cleared so that only a new scroll notifies the view again.
			m_rowList.scrollChanged = m_colList.scrollChanged = false;
			m_view.scrollbarModelsChanged();
		}
	}

	boolean needsLayout(int layout)
	{
		return m_rowList.needsLayout() || m_colList.needsLayout();
	}

	void dropDC()
	{
		m_dc = null;
	}

	void invalidateLayout()
	{
		m_nLaidOut = 0;
		if (m_rowList != null)
		{
			m_rowList.sizesChanged();
			m_colList.sizesChanged();
		}
	}

	boolean canPaint()
	{
		return m_sheet != null && m_rowList != null && m_bounds.right > m_bounds.left && m_bounds.bottom > m_bounds.top;
	}

	boolean isLayoutStale()
	{
		return m_nLaidOut == 0 || m_rowList.needsLayout() || m_colList.needsLayout();
	}

	// for a print copy: the axes start over at the scale just set
	void restartAxes()
	{
		m_nLaidOut = 0;
		m_rowList.sizesChanged();
		m_colList.sizesChanged();
	}

	// lays out the axes after a scroll was taken over
	void layoutAxes()
	{
		m_rowList.layOut();
		m_colList.layOut();
	}

	// the selection shown: the pane's own, or with frozen panes the one of the active pane
	private PaneSelection selection()
	{
		return m_svi.isFrozenPanes() ? m_svi.getSelection() : m_svi.getSelection(m_nPane);
	}

	// repaints the selection of the pane
	private final java.util.ArrayList<O.Rect> m_shownSelection = new java.util.ArrayList<O.Rect>();

	void invalidateSelection()
	{
		if (m_view == null || !canPaint())
			return;
		// where the selection was painted before, then where it is now
		for (O.Rect shown : m_shownSelection)
			m_view.invalidate(shown);
		m_shownSelection.clear();
		PaneSelection sel = selection();
		O.Rect r = new O.Rect();
		for (int n = 0; n < sel.getAreaCount(); n++)
		{
			ConstCellRange area = sel.getAreaConst(n);
			if (rangeToRect(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), r, true, true))
			{
				// Inflating by 3 covers the 2-pixel frame drawn from one pixel outside the
				// rectangle, and the 6-pixel fill handle centred on the corner.
				r.inflate(3, 3);
				m_view.invalidate(r);
				// The rectangle is stored as a new object because r is reused for the next area.
				// The next call invalidates these old places first.
				m_shownSelection.add(new O.Rect(r.left, r.top, r.right, r.bottom));
			}
		}
		if (rangeToRect(sel.getActiveRow(), sel.getActiveCol(), sel.getActiveRow(), sel.getActiveCol(), r, true, true))
		{
			r.inflate(3, 3);
			m_view.invalidate(r);
			m_shownSelection.add(new O.Rect(r.left, r.top, r.right, r.bottom));
		}
		// the headings of the selected rows and columns
		m_view.invalidate(m_bounds.left, m_rowList.paneStart, m_bounds.right, m_rowList.headingEnd + 1);
		m_view.invalidate(m_colList.paneStart, m_bounds.top, m_colList.headingEnd + 1, m_bounds.bottom);
	}

	// the first row (column) of the pane moved by a scroll goes to the sheet view info
	void storeFirst(boolean rows, int first)
	{
		// Without a view, as when printing, the sheet view info is left unchanged.
		if (m_view == null)
			return;
		if (rows)
			m_svi.setTopRowInPane(m_nPane, first);
		else
			m_svi.setLeftColInPane(m_nPane, first);
	}

	int getFirstRow()
	{
		return m_rowList.getFirst();
	}

	int getFirstCol()
	{
		return m_colList.getFirst();
	}

	void setBounds(O.Bounds rect)
	{
		m_bounds.set(rect);
		if (m_rowList != null)
		{
			m_rowList.sizesChanged();
			m_colList.sizesChanged();
		}
	}

	int headingHeight()
	{
		return m_rowSizes.defaultSize() + 2;
	}

	int headingWidth(PaneAxis cols)
	{
		// The first row plus 100 sets the digit count. First row 0 gives "100", so 3 digits; first
		// row 9950 gives 10050, so 5 digits. With a digit width of 7, three digits give 3 * 7 + 8
		// = 29 pixels.
		int digits = Integer.toString(m_rowList.getFirst() + 100).length();
		return Math.max(3, digits) * m_colSizes.digitWidth + 8;
	}

	// repaints the cells shown that hold formulas (all with !onlyIfFormulas): on the first pass
	// the scrolling rows and columns, else the title rows (!rows) or columns (!cols)
	void invalidateFormulaCells(SheetView view, boolean onlyIfFormulas, boolean rows, boolean cols)
	{
		if (!onlyIfFormulas)
		{
			view.invalidate(m_colList.beforeCells + 1, m_rowList.beforeCells + 1, Math.min(m_colList.cellsEnd + 1, m_colList.paneEnd),
					Math.min(m_rowList.cellsEnd + 1, m_rowList.paneEnd));
			return;
		}
		O.Rect r = new O.Rect();
		for (int y = 0; y < m_rowList.count(); y++)
			for (int x = 0; x < m_colList.count(); x++)
			{
				// Cells before titleCount are title rows or columns. Only cells whose title state
				// matches !rows and !cols are repainted.
				if ((y >= m_rowList.titleCount) != rows || (x >= m_colList.titleCount) != cols)
					continue;
				Cell cell = m_sheet.getCell(m_rowList.index(y), m_colList.index(x));
				if (cell != null && cell.isFormula())
				{
					r.set(m_colList.start(x), m_rowList.start(y), m_colList.start(x) + m_colList.sizeOf(x),
							m_rowList.start(y) + m_rowList.sizeOf(y));
					r.inflate(5, 0);
					view.invalidate(r);
				}
			}
	}

	// the pixels of the range into rect; 1 when some of it is in the pane's cells, else 0
	int rangeHitFlag(int top, int left, int bottom, int right, O.Rect rect, boolean rows, boolean cols)
	{
		return rangeToRect(top, left, bottom, right, rect, rows, cols) ? 1 : 0;
	}

	// the pixels of the range (the whole cells band on an axis that is not asked for); true when
	// the rectangle reaches into the pane's cells
	boolean rangeToRect(int top, int left, int bottom, int right, O.Rect rect, boolean rows, boolean cols)
	{
		if (rows)
		{
			m_rowList.measureRange(top, bottom, true);
			rect.top = (int) m_rowList.getRangeStart();
			// The range end is the last pixel inside the range, so + 1 makes right and bottom
			// exclusive.
			rect.bottom = (int) m_rowList.getRangeEnd() + 1;
		}
		else
		{
			// On an axis that is not asked for, the whole cells band is used, from beforeCells + 1
			// to paneEnd.
			rect.top = m_rowList.beforeCells + 1;
			rect.bottom = m_rowList.paneEnd;
		}
		if (cols)
		{
			m_colList.measureRange(left, right, true);
			rect.left = (int) m_colList.getRangeStart();
			rect.right = (int) m_colList.getRangeEnd() + 1;
		}
		else
		{
			rect.left = m_colList.beforeCells + 1;
			rect.right = m_colList.paneEnd;
		}
		// This is an overlap test against the cells band, whose far edge paneEnd is exclusive.
		return rect.right > m_colList.beforeCells + 1 && rect.left < m_colList.paneEnd && rect.bottom > m_rowList.beforeCells + 1
				&& rect.top < m_rowList.paneEnd;
	}

	// the range's pixels; true when its bottom right corner (where the fill handle sits) is shown
	boolean isCornerShown(int top, int left, int bottom, int right, O.Rect rect, boolean rows, boolean cols)
	{
		rangeToRect(top, left, bottom, right, rect, rows, cols);
		// Unlike the overlap test, this requires the far edge itself to lie in the band, and
		// paneEnd counts as inside.
		return rect.right > m_colList.beforeCells + 1 && rect.right <= m_colList.paneEnd && rect.bottom > m_rowList.beforeCells + 1
				&& rect.bottom <= m_rowList.paneEnd;
	}

	// the cell under (x, y) into cell; true when there is one
	boolean hitCell(int x, int y, CellPosition cell, boolean rows, boolean cols)
	{
		boolean hit = true;
		if (rows)
			hit &= m_rowList.indexAt(y, cell, true);
		if (cols)
			hit &= m_colList.indexAt(x, cell, true);
		return hit;
	}

	// the cells band of the pane
	public void getClientRect(O.Rect rect)
	{
		rect.set(m_colList.beforeCells + 1, m_rowList.beforeCells + 1, m_colList.paneEnd, m_rowList.paneEnd);
	}

	// shows or hides the outline of a range where a drag would drop
	void invertDropRange(CellRange range)
	{
		O.Rect r = new O.Rect();
		if (dropRange != null && rangeToRect(dropRange.getRow1(), dropRange.getCol1(), dropRange.getRow2(),
				dropRange.getCol2(), r, true, true))
		{
			r.inflate(3, 3);
			m_view.invalidate(r);
		}
		// Passing the range already shown hides it again. The old outline was invalidated just
		// above, and clearing dropRange keeps paint from drawing it.
		if (dropRange != null && range != null && dropRange.getRow1() == range.getRow1()
				&& dropRange.getCol1() == range.getCol1() && dropRange.getRow2() == range.getRow2()
				&& dropRange.getCol2() == range.getCol2())
		{
			dropRange = null;
			return;
		}
		dropRange = null;
		if (range != null)
		{
			dropRange = new CellRange();
			dropRange.copy(range);
			if (rangeToRect(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), r, true, true))
			{
				r.inflate(3, 3);
				m_view.invalidate(r);
			}
		}
	}

	// the pixels of a position given in rows and columns with fractions
	int rangeToPos(CellFractionRect rc, O.Rect rect)
	{
		rect.top = pos(m_rowList, rc.top);
		rect.bottom = pos(m_rowList, rc.bottom);
		rect.left = pos(m_colList, rc.left);
		rect.right = pos(m_colList, rc.right);
		return rect.right > m_colList.beforeCells + 1 && rect.left < m_colList.paneEnd && rect.bottom > m_rowList.beforeCells + 1
				&& rect.top < m_rowList.paneEnd ? 1 : 0;
	}

	private static int pos(PaneAxis axis, double rc)
	{
		int whole = (int) Math.floor(rc);
		axis.measureRange(whole, whole, true);
		// The fraction scales the cell's size: 2.5 is row 2's start plus half of row 2's pixels.
		return (int) (axis.getRangeStart() + (rc - whole) * (axis.getRangeEnd() - axis.getRangeStart() + 1));
	}

	// the anchor of a pixel rectangle: cells plus offsets in 1024ths of a column, 256ths of a row
	public S.ClientAnchor getClientAnchor(S.ClientAnchor anchor, long l, long t, long r, long b)
	{
		ShapeAnchor rc = anchor instanceof ShapeAnchor ? (ShapeAnchor) anchor : new ShapeAnchor();
		int[] at = new int[2];
		cellAt(m_colList, (int) l, 1024, at);
		rc.setCol1(at[0]);
		// Offsets are at most 1023, so the short cast never wraps.
		rc.m_nColOffset1 = (short) at[1];
		cellAt(m_rowList, (int) t, 256, at);
		rc.setRow1(at[0]);
		rc.m_nRowOffset1 = (short) at[1];
		cellAt(m_colList, (int) r, 1024, at);
		rc.setCol2(at[0]);
		rc.m_nColOffset2 = (short) at[1];
		cellAt(m_rowList, (int) b, 256, at);
		rc.setRow2(at[0]);
		rc.m_nRowOffset2 = (short) at[1];
		return rc;
	}

	private static void cellAt(PaneAxis axis, int pos, int parts, int[] at)
	{
		axis.calcRCFromLPos(pos);
		int rc = axis.getRCFromLPosRC();
		axis.measureRange(rc, rc, true);
		long size = axis.getRangeEnd() - axis.getRangeStart() + 1;
		at[0] = rc;
		// The offset is the share of the cell before pos, in parts. For a 64-pixel column spanning
		// 100..163, pos 132 gives (32 * 1024) / 64 = 512. It is clamped to parts - 1 so it never
		// names the next cell. A cell of size 0 or less gives offset 0.
		at[1] = size <= 0 ? 0 : (int) Math.max(0, Math.min(parts - 1, (pos - axis.getRangeStart()) * parts / size));
	}

	public void getRect(S.ClientAnchor anchor, O.DrawingRect bounds)
	{
		ShapeAnchor rc = (ShapeAnchor) anchor;
		bounds.left = edge(m_colList, rc.getCol1(), rc.m_nColOffset1, 1024);
		bounds.top = edge(m_rowList, rc.getRow1(), rc.m_nRowOffset1, 256);
		bounds.right = edge(m_colList, rc.getCol2(), rc.m_nColOffset2, 1024);
		bounds.bottom = edge(m_rowList, rc.getRow2(), rc.m_nRowOffset2, 256);
	}

	private static int edge(PaneAxis axis, int rc, int offset, int parts)
	{
		axis.measureRange(rc, rc, true);
		// This is the inverse of cellAt: offset 512 of 1024 on the 64-pixel column at 100 gives
		// 100 + 32 = 132.
		return (int) (axis.getRangeStart() + (axis.getRangeEnd() - axis.getRangeStart() + 1) * offset / parts);
	}

	public void getDrawingClipRect(O.Rect rect)
	{
		getClientRect(rect);
	}

	public boolean isInDrawingClient(int x, int y)
	{
		// The strict > beforeCells bound is the same edge as beforeCells + 1 in getClientRect.
		return x > m_colList.beforeCells && x < m_colList.paneEnd && y > m_rowList.beforeCells && y < m_rowList.paneEnd;
	}

	// moves the rectangle's edges to the nearest cell borders
	public void snapToGrid(O.Rect itemRect)
	{
		itemRect.left = snap(m_colList, itemRect.left);
		itemRect.top = snap(m_rowList, itemRect.top);
		itemRect.right = snap(m_colList, itemRect.right);
		itemRect.bottom = snap(m_rowList, itemRect.bottom);
	}

	private static int snap(PaneAxis axis, int pos)
	{
		axis.calcRCFromLPos(pos);
		int rc = axis.getRCFromLPosRC();
		axis.measureRange(rc, rc, true);
		// A position goes to whichever border is closer, and a tie goes to the start. With a cell
		// spanning 100..163, 132 snaps to 100 and 133 snaps to 164.
		return pos - axis.getRangeStart() <= axis.getRangeEnd() + 1 - pos ? (int) axis.getRangeStart() : (int) axis.getRangeEnd() + 1;
	}

	public void paintTextbox(O.DeviceContext gc, ShapeText drawer, O.Rect rect)
	{
		BI.TextBuffer text = new BI.TextBuffer(drawer.getText());
		gc.setFont(m_book.getDefaultFont(), m_nScale, m_nFontPixelsPerInch);
		// The text is inset 2 pixels on each side. 0x100L is the flag paintCell sets for wrapped
		// text.
		gc.drawText(text, new O.Rect(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2), 0x100L, null);
	}

	// paints what of the pane lies in the rectangle
	void paint(int left, int top, int width, int height)
	{
		O.DeviceContext dc = m_dc;
		if (dc == null || !canPaint())
			return;
		// The axes must be laid out before any start or size is read below.
		if (m_rowList.needsLayout() || m_colList.needsLayout())
			layout(0);
		O.Rect clip = new O.Rect(Math.max(left, m_bounds.left), Math.max(top, m_bounds.top), Math.min(left + width, m_bounds.right),
				Math.min(top + height, m_bounds.bottom));
		if (clip.right <= clip.left || clip.bottom <= clip.top)
			return;
		PaneAxis rows = m_rowList;
		PaneAxis cols = m_colList;
		int cellsRight = Math.min(cols.cellsEnd + 1, cols.paneEnd);
		int cellsBottom = Math.min(rows.cellsEnd + 1, rows.paneEnd);

		// The background is filled first. Cells without a fill pattern get fill -1 and leave it
		// showing.
		dc.setFill(65);
		dc.fillRect(clip.left, clip.top, clip.getWidth(), clip.getHeight());

		PaneSelection sel = selection();
		// a printed block shows no selection
		boolean showSel = !dc.isPrinting() && (m_svi.getShowSelections() == 1 || m_svi.getShowSelections() == 2
				&& m_view != null && m_view.isActive());

		// fills: the cell's pattern colour, the selection's tint
		O.Rect r = new O.Rect();
		// The active cell, or its whole merged area, is kept out of the selection tint so it shows
		// its own fill.
		CellRange active = m_sheet.getMergedCell(sel.getActiveRow(), sel.getActiveCol());
		if (active == null)
			active = new CellRange(sel.getActiveRow(), sel.getActiveCol(), sel.getActiveRow(), sel.getActiveCol());
		for (int y = 0; y < rows.count(); y++)
		{
			int ry = rows.start(y), rh = rows.sizeOf(y);
			if (ry >= clip.bottom || ry + rh <= clip.top)
				continue;
			int row = rows.index(y);
			for (int x = 0; x < cols.count(); x++)
			{
				int cx = cols.start(x), cw = cols.sizeOf(x);
				if (cx >= clip.right || cx + cw <= clip.left)
					continue;
				int col = cols.index(x);
				CellFormat format = m_sheet.getTmpFormat(row, col, 1);
				int fill = format != null && format.m_nFillPattern != 0 ? format.m_nFGColor.getIndex() : -1;
				if (showSel && selected(sel, row, col) && !active.contains(row, col))
					fill = 31;
				if (fill >= 0)
				{
					dc.setFill(fill);
					dc.fillRect(cx, ry, cw, rh);
				}
			}
		}

		// gridlines at the right and bottom edge of each cell
		if (m_svi.isShowGridLines())
		{
			dc.setFill(m_svi.gridColor != null && !m_svi.defaultGridColor ? m_svi.gridColor.getIndex() : 22);
			for (int x = 0; x < cols.count(); x++)
				dc.fillRect(cols.start(x) + cols.sizeOf(x) - 1, rows.beforeCells + 1, 1, cellsBottom - rows.beforeCells - 1);
			for (int y = 0; y < rows.count(); y++)
				dc.fillRect(cols.beforeCells + 1, rows.start(y) + rows.sizeOf(y) - 1, cellsRight - cols.beforeCells - 1, 1);
		}

		// a merged area is one cell: its top left cell's fill over the gridlines inside it
		java.util.ArrayList<RangeAnchor> mergedAreas = new java.util.ArrayList<RangeAnchor>();
		O.MZ.Iterator merged = rows.count() > 0 && cols.count() > 0 ? m_sheet.getMergedCellsIterator(rows.index(0), cols.index(0),
				rows.index(rows.count() - 1), cols.index(cols.count() - 1)) : new O.MZ.Iterator(mergedAreas);
		while (merged.next())
		{
			RangeAnchor area = (RangeAnchor) merged.get();
			mergedAreas.add(area);
			rangeToRect(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), r, true, true);
			CellFormat format = m_sheet.getTmpFormat(area.getRow1(), area.getCol1(), 1);
			int fill = format.m_nFillPattern != 0 ? format.m_nFGColor.getIndex() : 65;
			if (showSel && selected(sel, area.getRow1(), area.getCol1()) && !active.contains(area.getRow1(), area.getCol1()))
				fill = 31;
			dc.setFill(fill);
			// One pixel less in width and height keeps the gridline on the area's right and bottom
			// edge.
			dc.fillRect(r.left, r.top, r.getWidth() - 1, r.getHeight() - 1);
		}

		// the borders of the cells' formats over the gridlines
		for (int y = 0; y < rows.count(); y++)
			for (int x = 0; x < cols.count(); x++)
			{
				int ry = rows.start(y), rh = rows.sizeOf(y), cx = cols.start(x), cw = cols.sizeOf(x);
				CellFormat format = ry < clip.bottom && ry + rh > clip.top && cx < clip.right && cx + cw > clip.left
						? m_sheet.getTmpFormat(rows.index(y), cols.index(x), 1) : null;
				if (format == null)
					continue;
				CellFormat.Border b = format.m_border;
				// Borders start one pixel before the cell, on the neighbour's gridline, so
				// adjacent borders meet.
				border(dc, b.m_nTopStyle, b.m_nTopColor, cx - 1, ry - 1, cw + 1, 0);
				border(dc, b.m_nBottomStyle, b.m_nBottomColor, cx - 1, ry + rh - 1, cw + 1, 0);
				border(dc, b.m_nLeftStyle, b.m_nLeftColor, cx - 1, ry - 1, 0, rh + 1);
				border(dc, b.m_nRightStyle, b.m_nRightColor, cx + cw - 1, ry - 1, 0, rh + 1);
			}

		// the values as their formats show them
		dc.saveClip(new O.Rect(Math.max(clip.left, cols.beforeCells + 1), Math.max(clip.top, rows.beforeCells + 1), clip.right, clip.bottom));
		BI.FormattedText text = new BI.FormattedText();
		for (int y = 0; y < rows.count(); y++)
		{
			int ry = rows.start(y), rh = rows.sizeOf(y);
			if (ry >= clip.bottom || ry + rh <= clip.top)
				continue;
			int row = rows.index(y);
			for (int x = 0; x < cols.count(); x++)
			{
				Cell cell = m_sheet.getCell(row, cols.index(x));
				// Merged cells are skipped here because the loop after this one paints their text
				// over the whole area.
				if (cell == null || cell.isEmpty() || cell.m_format.m_bMergeCells && m_sheet.getMergedCell(row, cols.index(x)) != null)
					continue;
				paintCell(dc, cell, row, x, ry, rh, text, clip, null);
			}
		}
		// a merged area's text is its top left cell's over the whole area
		for (RangeAnchor area : mergedAreas)
		{
			Cell cell = m_sheet.getCell(area.getRow1(), area.getCol1());
			if (cell != null && !cell.isEmpty()
					&& rangeToRect(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), r, true, true))
				paintCell(dc, cell, area.getRow1(), 0, r.top, r.getHeight(), text, clip, r);
		}
		dc.restoreClip();

		// selection: border of the active area, the active cell and the fill handle, in the active pane
		if (showSel && sel.getAreaCount() > 0 && (m_view == null || m_svi.isFrozenPanes() || m_view.getActivePane() == m_nPane))
		{
			dc.setFill(0);
			// Only the last selection area gets the frame and the fill handle.
			ConstCellRange area = sel.getAreaConst(sel.getAreaCount() - 1);
			if (rangeToRect(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), r, true, true))
			{
				frame(dc, r, 2);
				// The fill handle is a 6 by 6 square centred on the bottom right corner.
				dc.fillRect(r.right - 3, r.bottom - 3, 6, 6);
			}
			if (rangeToRect(active.getRow1(), active.getCol1(), active.getRow2(), active.getCol2(), r, true, true))
				frame(dc, r, 1);
		}
		if (dropRange != null && rangeToRect(dropRange.getRow1(), dropRange.getCol1(), dropRange.getRow2(),
				dropRange.getCol2(), r, true, true))
		{
			dc.setFill(23);
			frame(dc, r, 2);
		}

		// Headings are painted last, over anything that reached their bands.
		paintHeadings(dc, sel, showSel);
	}

	private static boolean selected(PaneSelection sel, int row, int col)
	{
		for (int n = 0; n < sel.getAreaCount(); n++)
		{
			ConstCellRange area = sel.getAreaConst(n);
			if (row >= area.getRow1() && row <= area.getRow2() && col >= area.getCol1() && col <= area.getCol2())
				return true;
		}
		return false;
	}

	// a line of a cell border along length (width or height, the other 0): medium and thick
	// styles draw two pixels wide, double three
	private static void border(O.DeviceContext dc, byte style, O.IndexedColor color, int left, int top, int width, int height)
	{
		if (style == 0)
			return;
		// Style 6 is 3 pixels thick, the listed styles 2, and all others 1. The zero extent of the
		// line becomes this thickness.
		int w = style == 6 ? 3 : style == 2 || style == 5 || style == 8 || style == 10 || style == 12 || style == 13 ? 2 : 1;
		dc.setFill(color.getIndex());
		dc.fillRect(left, top, Math.max(width, w), Math.max(height, w));
	}

	private static int width(O.DeviceContext dc, BI.TextBuffer text)
	{
		int w = 0;
		for (int n = 0; n < text.m_nLength; n++)
			w += dc.getTextWidth(text.m_chars[n]);
		return w;
	}

	private static void frame(O.DeviceContext dc, O.Rect r, int w)
	{
		dc.fillRect(r.left - 1, r.top - 1, r.getWidth() + 1, w);
		dc.fillRect(r.left - 1, r.bottom - w, r.getWidth() + 1, w);
		dc.fillRect(r.left - 1, r.top - 1, w, r.getHeight() + 1);
		dc.fillRect(r.right - w, r.top - 1, w, r.getHeight() + 1);
	}

	// one cell's text: aligned as its format says; text that is not wrapped runs on over empty
	// neighbours; a merged cell's text fills its area
	private void paintCell(O.DeviceContext dc, Cell cell, int row, int x, int ry, int rh, BI.FormattedText text, O.Rect clip, O.Rect area)
	{
		PaneAxis cols = m_colList;
		CellFormat format = cell.getFormat();
		// The format is reset before the early returns, so the buffer never keeps the previous
		// cell's state.
		text.resetFormat();
		if (cell.isNumber() && !m_svi.isShowZeroValues() && cell.isZero())
			return;
		if (!format.m_valueFormat.format(m_book.m_group, cell, text))
			return;
		dc.setFont(format.m_font, m_nScale, m_nFontPixelsPerInch);
		int align = format.getHorizontalAlignment();
		if (align == 0)
			align = cell.isNumber() ? 3 : cell.isText() ? 1 : 2;
		long style = align == 2 || align == 6 ? 0x1L : align == 3 ? 0x2L : 0;
		style |= format.m_eVAlignment == 1 ? 0x4L : format.m_eVAlignment == 2 ? 0x8L : 0;
		int l = area != null ? area.left : cols.start(x);
		int r = area != null ? area.right : l + cols.sizeOf(x);
		if (format.m_bWrap)
			style |= 0x100L;
		else if (cell.isText() && align == 1 && area == null)
			for (int n = x + 1; n < cols.count() && m_sheet.getCell(row, cols.index(n)) == null; n++)
				r = cols.start(n) + cols.sizeOf(n);
		if (format.m_eOrientation != 0)
			style |= O.DeviceContext.getRotationValue(format.m_eOrientation);
		// The box is inset 2 pixels left, 1 top, 3 right and 2 bottom.
		O.Rect box = new O.Rect(l + 2, ry + 1, r - 3, ry + rh - 2);
		// a number wider than its cell: General shows as many digits as fit, in scientific form when
		// they are fewer than its integer digits or it is below 1E-4 (its leading zeros would take
		// more room than the exponent), other formats ###
		for (int n = 15; n >= 0 && cell.isNumber() && !format.m_bWrap && width(dc, text) > box.right - l; n--)
		{
			text.resetFormat();
			if (n > 0 && format.m_valueFormat.getType() == 0)
			{
				digits.doubleToDigits(cell.m_nNumber, n, Math.abs(cell.m_nNumber) < Math.pow(10, n) && Math.abs(cell.m_nNumber) >= 1E-4 ? 21 : 0, true, 1);
				digits.append(text, m_book.m_group.getBasicLocaleInfo().m_ctDecimalSeparator);
			}
			else
				text.repeatChar('#', Math.max(box.getWidth() / dc.getTextWidth('#'), 1));
		}
		// The text is clipped to its cell, run or area, intersected with the paint clip, so a run
		// never draws past where it ends.
		dc.saveClip(new O.Rect(Math.max(l, clip.left), Math.max(ry, clip.top), Math.min(r, clip.right),
				Math.min(ry + rh, clip.bottom)));
		dc.drawText(text, box, style, cell.getTextRuns());
		dc.restoreClip();
	}

	// the column heading band (letters) and the row heading band (numbers); the headings of the
	// selected rows and columns are shaded
	private void paintHeadings(O.DeviceContext dc, PaneSelection sel, boolean showSel)
	{
		PaneAxis rows = m_rowList;
		PaneAxis cols = m_colList;
		BI.TextBuffer text = new BI.TextBuffer();
		O.Rect r = new O.Rect();
		dc.setFont(m_book.getDefaultFont(), m_nScale, m_nFontPixelsPerInch);
		// the headings of a band show the selection of the active pane when it is in the band
		int active = m_view != null ? m_view.getActivePane() : m_nPane;
		// The column band takes the active pane's selection when the active pane has the same bit
		// 2 as this pane. The row band does the same with bit 1.
		PaneSelection colSel = (active & 2) == (m_nPane & 2) ? m_svi.getSelection(active) : sel;
		PaneSelection rowSel = (active & 1) == (m_nPane & 1) ? m_svi.getSelection(active) : sel;
		// A headingEnd before paneStart means the pane has no heading band on that side.
		if (rows.headingEnd >= rows.paneStart)
		{
			for (int x = 0; x < cols.count(); x++)
			{
				int col = cols.index(x);
				r.set(cols.start(x), rows.paneStart, cols.start(x) + cols.sizeOf(x), rows.headingEnd + 1);
				boolean on = showSel && colSel.getCol1() <= col && col <= colSel.getCol2();
				heading(dc, r, on);
				text.clear();
				IA.formatCol(col, text);
				dc.setTextColor(71);
				dc.drawText(text, r, 0x5L, null);
			}
		}
		if (cols.headingEnd >= cols.paneStart)
		{
			for (int y = 0; y < rows.count(); y++)
			{
				int row = rows.index(y);
				r.set(cols.paneStart, rows.start(y), cols.headingEnd + 1, rows.start(y) + rows.sizeOf(y));
				boolean on = showSel && rowSel.getRow1() <= row && row <= rowSel.getRow2();
				heading(dc, r, on);
				text.clear();
				// Row numbers are shown counting from 1.
				text.append(Integer.toString(row + 1));
				dc.setTextColor(71);
				dc.drawText(text, r, 0x5L, null);
			}
		}
		// The corner box is painted where both heading bands meet.
		if (rows.headingEnd >= rows.paneStart && cols.headingEnd >= cols.paneStart)
		{
			r.set(cols.paneStart, rows.paneStart, cols.headingEnd + 1, rows.headingEnd + 1);
			heading(dc, r, false);
		}
	}

	private static void heading(O.DeviceContext dc, O.Rect r, boolean selected)
	{
		dc.setFill(selected ? 47 : 66);
		dc.fillRect(r.left, r.top, r.getWidth(), r.getHeight());
		// A 1-pixel line on the right and bottom separates each heading from the next.
		dc.setFill(67);
		dc.fillRect(r.right - 1, r.top, 1, r.getHeight());
		dc.fillRect(r.left, r.bottom - 1, r.getWidth(), 1);
	}
}
