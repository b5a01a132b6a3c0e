package R;

/**
 * What one book view shows of a sheet: the panes (3 upper left, 1 upper right, 2 lower left,
 * 0 lower right; bit 0 set above the row split, bit 1 set left of the column split), their first
 * rows and columns, split or frozen panes, the selection of each pane, the scale and the
 * show and allow switches. Without a split pane 3 shows the sheet.
 */
public class SheetViewInfo extends BI.TrackedObject
{
	Sheet m_sheet;
	BookViewInfo m_bvi;
	private PaneSelection[] selections = new PaneSelection[4];
	private int activePane = 3;
	// first row of the upper and the lower panes, first column of the left and the right panes
	private int[] topRow = new int[2];
	private int[] leftCol = new int[2];
	// split in pixels, or the first row and column after frozen panes
	private int splitX, splitY;
	private boolean frozen, frozenWithoutSplit;
	private int scale = 100;
	private int noNotify;
	boolean showFormulas;
	boolean showGridLines = true;
	boolean showRowColHeaders = true;
	boolean showOutline;
	boolean showZeroValues = true;
	boolean defaultGridColor = true;
	boolean rightToLeft;
	boolean tabSelected;
	O.IndexedColor gridColor;
	int showVScrollbar = 1;
	int showHScrollbar = 1;
	int showSelections = 1;

	public SheetViewInfo(Sheet sheet, BookViewInfo bookViewInfo)
	{
		m_sheet = sheet;
		m_bvi = bookViewInfo;
		// One selection per pane, so selections never holds null.
		for (int i = 0; i < 4; i++)
			selections[i] = new PaneSelection(this);
	}

	protected BI.InstanceCopyable newCopy(BI.CopyContext info)
	{
		// Sheet and book view are mapped to their counterparts in the destination copy.
		return new SheetViewInfo((Sheet) BI.CopyUtil.getDstCopy(m_sheet, info), (BookViewInfo) BI.CopyUtil.getDstCopy(m_bvi, info));
	}

	protected void copyFields(BI.Copyable source, BI.CopyContext info)
	{
		copy((SheetViewInfo) source);
	}

	public void copy(SheetViewInfo src)
	{
		copyViewState(src, null);
		scale = src.scale;
		showFormulas = src.showFormulas;
		showGridLines = src.showGridLines;
		showRowColHeaders = src.showRowColHeaders;
		showOutline = src.showOutline;
		showZeroValues = src.showZeroValues;
		defaultGridColor = src.defaultGridColor;
		rightToLeft = src.rightToLeft;
		tabSelected = src.tabSelected;
		gridColor = src.gridColor;
		showVScrollbar = src.showVScrollbar;
		showHScrollbar = src.showHScrollbar;
		showSelections = src.showSelections;
	}

	public void copyViewState(SheetViewInfo src, CopyInfo copyInfo)
	{
		for (int i = 0; i < 4; i++)
			selections[i].silentCopy(src.selections[i], copyInfo);
		activePane = src.activePane;
		// The arrays are cloned so the two views never share them.
		topRow = src.topRow.clone();
		leftCol = src.leftCol.clone();
		splitX = src.splitX;
		splitY = src.splitY;
		frozen = src.frozen;
		frozenWithoutSplit = src.frozenWithoutSplit;
	}

	// settings read from a file's sheet view
	void setFileSettings(boolean showFormulas, boolean showGridLines, boolean showRowColHeaders, boolean showOutline,
			boolean showZeroValues, boolean defaultGridColor, boolean rightToLeft, boolean showRuler,
			boolean pageBreakPreview, boolean tabSelected, int firstRow, int firstCol, O.IndexedColor gridColor)
	{
		this.showFormulas = showFormulas;
		this.showGridLines = showGridLines;
		this.showRowColHeaders = showRowColHeaders;
		this.showOutline = showOutline;
		this.showZeroValues = showZeroValues;
		this.defaultGridColor = defaultGridColor;
		this.rightToLeft = rightToLeft;
		this.tabSelected = tabSelected;
		this.gridColor = gridColor;
		topRow[0] = topRow[1] = firstRow;
		leftCol[0] = leftCol[1] = firstCol;
	}

	// a file's pane: split counts rows and columns when frozen, twips otherwise; topRow and
	// leftCol are those of the lower right pane
	void setPane(boolean frozen, boolean withoutSplit, int xSplit, int ySplit, int topRow, int leftCol,
			int activePane)
	{
		this.frozen = frozen;
		frozenWithoutSplit = frozen && withoutSplit;
		if (frozen)
		{
			// Frozen counts become absolute indexes after the first visible column or row: with
			// topRow[0] at 5 and ySplit 3, splitY is 8. This reads topRow[0] and leftCol[0], so
			// setFileSettings must run first.
			splitX = xSplit == 0 ? 0 : this.leftCol[0] + xSplit;
			splitY = ySplit == 0 ? 0 : this.topRow[0] + ySplit;
		}
		else
		{
			// Twips to pixels at 1440 twips and 96 pixels per inch, so 2880 twips become 192
			// pixels.
			splitX = xSplit * 96 / 1440;
			splitY = ySplit * 96 / 1440;
		}
		// The split must be stored before this test, since isSplitY reads splitY and frozen. With
		// a split only the lower panes take the file's row, otherwise both do.
		if (isSplitY() || !frozen && splitY > 0)
			this.topRow[1] = topRow;
		else
			this.topRow[0] = this.topRow[1] = topRow;
		if (isSplitX())
			this.leftCol[1] = leftCol;
		else
			this.leftCol[0] = this.leftCol[1] = leftCol;
		this.activePane = activePane;
	}

	public int getActivePane()
	{
		// A stored pane that is not shown, such as 0 without any split, falls back to 3.
		return isVisiblePane(activePane) ? activePane : 3;
	}

	private boolean isVisiblePane(int pane)
	{
		return ((pane & 1) != 0 || isSplitY()) && ((pane & 2) != 0 || isSplitX());
	}

	public void setPane(int pane)
	{
		activePane = pane;
	}

	// the pane that shows the cell, the active pane when several can
	int pickActivePane(int row, int col)
	{
		if (!frozen)
			return getActivePane();
		int pane = 3;
		// Clearing bit 0 selects a lower pane: frozen at row 4, row 10 gives pane 2 or 0.
		if (isSplitY() && row >= splitY)
			pane &= ~1;
		if (isSplitX() && col >= splitX)
			pane &= ~2;
		return pane;
	}

	public PaneSelection getSelection()
	{
		return selections[getActivePane()];
	}

	public PaneSelection getSelection(int pane)
	{
		return selections[pane];
	}

	// takes over a selection kept aside into pane
	void takeSelection(int pane, PaneSelection selection)
	{
		// The selection is copied silently, and setPane does not notify.
		selections[pane].silentCopy(selection, m_sheet.getBook().getNullCopyInfo());
		setPane(pane);
	}

	// the scale in percent read from a file
	void setFileScale(short scale, BI.ObjectKind kind)
	{
		this.scale = scale;
	}

	public int getScale()
	{
		return scale;
	}

	public int getTopRowInPane(int pane)
	{
		return topRow[upper(pane) ? 0 : 1];
	}

	public int getLeftColInPane(int pane)
	{
		return leftCol[left(pane) ? 0 : 1];
	}

	private static boolean upper(int pane)
	{
		return (pane & 1) != 0;
	}

	private static boolean left(int pane)
	{
		return (pane & 2) != 0;
	}

	public int getTopRowInUpperPane()
	{
		return topRow[0];
	}

	public int getTopRowInLowerPane()
	{
		return topRow[1];
	}

	public int getLeftColInLeftPane()
	{
		return leftCol[0];
	}

	public int getLeftColInRightPane()
	{
		return leftCol[1];
	}

	// sets the first row of the upper or lower panes, the first column of the left
	// or right panes; without a split both panes of the axis follow
	void setTopRowInUpperPane(int row)
	{
		setTopRowInPane(3, row);
	}

	void setTopRowInLowerPane(int row)
	{
		setTopRowInPane(0, row);
	}

	void setLeftColInLeftPane(int col)
	{
		setLeftColInPane(3, col);
	}

	void setLeftColInRightPane(int col)
	{
		setLeftColInPane(0, col);
	}

	// true when the stored first column changed or the column asked for was moved into range
	boolean setLeftColInPane(int pane, int col)
	{
		int i = left(pane) ? 0 : 1;
		int asked = col;
		// Right panes of a frozen split never scroll left of the frozen column. A clamped request
		// counts as a change even when the stored value stays, so asking for -1 at 0 returns true.
		col = Math.max(Math.min(col, getMaxCol()), i == 1 && frozen && isSplitX() ? splitX : getMinCol());
		boolean changed = leftCol[i] != col || col != asked;
		leftCol[i] = col;
		if (!isSplitX())
			leftCol[1 - i] = col;
		return changed;
	}

	boolean setTopRowInPane(int pane, int row)
	{
		int i = upper(pane) ? 0 : 1;
		int asked = row;
		row = Math.max(Math.min(row, getMaxRow()), i == 1 && frozen && isSplitY() ? splitY : getMinRow());
		boolean changed = topRow[i] != row || row != asked;
		topRow[i] = row;
		if (!isSplitY())
			topRow[1 - i] = row;
		return changed;
	}

	// keeps the panes of an axis without a split together, at the active pane's first row and column
	void alignUnsplitPanes()
	{
		if (!isSplitX())
			leftCol[0] = leftCol[1] = leftCol[left(activePane) ? 0 : 1];
		if (!isSplitY())
			topRow[0] = topRow[1] = topRow[upper(activePane) ? 0 : 1];
	}

	public boolean isFrozenPanes()
	{
		return frozen;
	}

	public boolean isFrozenWithoutSplit()
	{
		// Both flags are tested because frozenWithoutSplit can stay set after a split is made with
		// setSplit.
		return frozen && frozenWithoutSplit;
	}

	public int getFrozenRow()
	{
		return frozen ? splitY : 0;
	}

	public int getFrozenCol()
	{
		return frozen ? splitX : 0;
	}

	public boolean isSplit()
	{
		return isSplitX() || isSplitY();
	}

	public boolean isSplitX()
	{
		// A frozen column at or before the left pane's first column shows no split: with
		// leftCol[0] at 3 and splitX 3 there is none.
		return frozen ? splitX > leftCol[0] : splitX > 0;
	}

	public boolean isSplitY()
	{
		return frozen ? splitY > topRow[0] : splitY > 0;
	}

	public int getSplitX()
	{
		return splitX;
	}

	public int getSplitY()
	{
		return splitY;
	}

	public O.Point getSplit()
	{
		return new O.Point(splitX, splitY);
	}

	public void setSplit(int x, int y)
	{
		frozen = false;
		// Negative values clamp to 0, which means no split on that axis.
		splitX = Math.max(x, 0);
		splitY = Math.max(y, 0);
		alignUnsplitPanes();
		changed();
	}

	// the first column of the right panes when a split comes
	public void setSplitLeftCol(int col)
	{
		leftCol[1] = col;
	}

	// the first row of the lower panes when a split comes
	public void setSplitTopRow(int row)
	{
		topRow[1] = row;
	}

	public void setFrozen(int row, int col, boolean isSplit)
	{
		frozen = true;
		frozenWithoutSplit = !isSplit;
		splitY = row;
		splitX = col;
		// The lower and right panes start no earlier than the frozen row and column.
		topRow[1] = Math.max(topRow[1], row);
		leftCol[1] = Math.max(leftCol[1], col);
		changed();
	}

	public void clearSplit()
	{
		// the view and the selection stay those of the pane that shows the active cell
		PaneSelection selection = getSelection();
		activePane = pickActivePane(selection.getActiveRow(), selection.getActiveCol());
		frozen = false;
		frozenWithoutSplit = false;
		splitX = splitY = 0;
		alignUnsplitPanes();
		takeSelection(3, selection.clone(this));
		changed();
	}

	// the frozen panes may be turned into a split by the next unfreeze
	public void allowConvertFrozenToSplit()
	{
		frozenWithoutSplit = false;
	}

	public void beginNoNotify()
	{
		noNotify++;
	}

	public void endNoNotify(boolean notify)
	{
		// Calls nest; only the outermost end notifies, and only when asked to.
		if (--noNotify == 0 && notify)
		{
			alignUnsplitPanes();
			changed();
		}
	}

	// the panes changed: the view that shows this sheet view info lays them out again
	private void changed()
	{
		SheetView view = m_bvi != null ? m_bvi.m_view : null;
		// Nothing is reported while a beginNoNotify is open.
		if (noNotify == 0 && view != null)
			view.modified(8, 0x80);
	}

	public int getMinRow()
	{
		return 0;
	}

	public int getMaxRow()
	{
		// Zero-based, so 1048576 rows; the last column, 16383, gives 16384 columns.
		return 1048575;
	}

	public int getMinCol()
	{
		return 0;
	}

	public int getMaxCol()
	{
		return 16383;
	}

	public boolean isShowZeroValues()
	{
		return showZeroValues;
	}

	public boolean isShowGridLines()
	{
		return showGridLines;
	}

	public boolean isShowRowColHeaders()
	{
		return showRowColHeaders;
	}

	public boolean isShowFormulas()
	{
		return showFormulas;
	}

	public int getShowVScrollbar()
	{
		return showVScrollbar;
	}

	public int getShowHScrollbar()
	{
		return showHScrollbar;
	}

	public int getShowSelections()
	{
		return showSelections;
	}

	// the allow switches follow the sheet's protection
	private boolean unprotected()
	{
		return !m_sheet.getEnableProtection();
	}

	public boolean isAllowSelections()
	{
		return true;
	}

	public boolean isAllowArrows()
	{
		return true;
	}

	public boolean isAllowTabs()
	{
		return true;
	}

	// the cell text dialog is for a program that turns it on; F2 edits in place
	public boolean isAllowCellTextDlg()
	{
		return false;
	}

	public boolean isAllowFormulas()
	{
		return true;
	}

	public boolean isAllowLockedCellsErrMsg()
	{
		return true;
	}

	public boolean checkAllowInCellEditing()
	{
		return true;
	}

	public boolean isAllowDelete()
	{
		return unprotected();
	}

	public boolean isAllowResize()
	{
		return unprotected();
	}

	public boolean isAllowAutoFill()
	{
		return unprotected();
	}

	public boolean isAllowFillRange()
	{
		return unprotected();
	}

	public boolean isAllowObjectSelections()
	{
		return unprotected();
	}
}
