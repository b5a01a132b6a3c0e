package R;

/**
 * What one view shows of a book: the active sheet, the selected sheets, the sheet tabs and the
 * view rectangle in twips. Each sheet keeps its own SheetViewInfo for this book view info (Sheet.getViewInfo).
 */
public class BookViewInfo extends BI.TrackedObject
{
	Book m_book;
	// the view that shows this book view info, told when a selection changes
	SheetView m_view;
	int m_nActiveSheet;
	/**
	 * Indexed by sheet. Its length need not match the sheet count, and entries past its end read
	 * as not selected.
	 */
	boolean[] m_sheetsSelected = new boolean[0];
	int m_nFirstShownSheetTab;
	double m_dSheetTabRatio = 0.6;
	short m_nShowTabs = 1;
	boolean m_bShowEditBar = true;
	boolean m_bBorder = true;
	boolean m_bAllowDesigner = true;
	// view rectangle in twips
	int m_nLeft, m_nTop, m_nRight, m_nBottom;

	public BookViewInfo(Book book)
	{
		m_book = book;
	}

	protected BI.InstanceCopyable newCopy(BI.CopyContext info)
	{
		// The copy belongs to the copy of m_book that info gives.
		return new BookViewInfo((Book) BI.CopyUtil.getDstCopy(m_book, info));
	}

	protected void copyFields(BI.Copyable source, BI.CopyContext info)
	{
		copy((BookViewInfo) source);
	}

	public void copy(BookViewInfo src)
	{
		m_nActiveSheet = src.m_nActiveSheet;
		// Cloned so the two view infos never share one selection array.
		m_sheetsSelected = src.m_sheetsSelected.clone();
		m_nFirstShownSheetTab = src.m_nFirstShownSheetTab;
		m_dSheetTabRatio = src.m_dSheetTabRatio;
		m_nShowTabs = src.m_nShowTabs;
		m_bShowEditBar = src.m_bShowEditBar;
		m_bBorder = src.m_bBorder;
		m_bAllowDesigner = src.m_bAllowDesigner;
		m_nLeft = src.m_nLeft;
		m_nTop = src.m_nTop;
		m_nRight = src.m_nRight;
		m_nBottom = src.m_nBottom;
	}

	public void copyViewState(BookViewInfo src, CopyInfo copyInfo)
	{
		// Takes only the sheet position and selection; the view rectangle and display options stay
		// as they are.
		m_nActiveSheet = src.m_nActiveSheet;
		m_sheetsSelected = src.m_sheetsSelected.clone();
		m_nFirstShownSheetTab = src.m_nFirstShownSheetTab;
	}

	// the view is gone: drop the sheets' view infos made for it
	void dropSheetViewInfos()
	{
		for (int i = 0; i < m_book.getSheetCount(); i++)
			m_book.getSheetImpl(i).m_viewInfos.remove(this);
	}

	void setViewRect(int left, int top, int right, int bottom)
	{
		m_nLeft = left;
		m_nTop = top;
		m_nRight = right;
		m_nBottom = bottom;
	}

	// the book view of a file: window rectangle in twips, active and first shown sheet, tab ratio
	void init(int left, int top, int right, int bottom, int activeSheet, int firstSheet, double tabRatio,
			boolean hidden, boolean minimized, short showTabs)
	{
		// hidden and minimized are not kept. setActiveSheet also resets the selection to the
		// active sheet alone.
		setViewRect(left, top, right, bottom);
		setActiveSheet(activeSheet);
		m_nFirstShownSheetTab = firstSheet;
		m_dSheetTabRatio = tabRatio;
		m_nShowTabs = showTabs;
	}

	public BookViewInfo getAPI()
	{
		return this;
	}

	public Book getBook()
	{
		return m_book;
	}

	public Sheet getActiveSheet()
	{
		return m_book.getSheetImpl(getActiveSheetIndex());
	}

	public int getActiveSheetIndex()
	{
		int count = m_book.getSheetCount();
		// An index past the last sheet gives the last sheet, and 0 for a book without sheets: 5
		// with 3 sheets gives 2.
		return m_nActiveSheet < count ? m_nActiveSheet : Math.max(count - 1, 0);
	}

	public void setActiveSheet(int sheet)
	{
		m_nActiveSheet = sheet;
		// the active sheet alone is selected
		m_sheetsSelected = new boolean[Math.max(m_book.getSheetCount(), sheet + 1)];
		m_sheetsSelected[sheet] = true;
	}

	public SheetViewInfo getActiveSheetViewInfo()
	{
		Sheet sheet = getActiveSheet();
		return sheet == null ? null : sheet.getViewInfo(this);
	}

	public boolean isSheetSelected(int sheet)
	{
		// The active sheet always counts as selected, whatever the array holds.
		return sheet == getActiveSheetIndex() || sheet < m_sheetsSelected.length && m_sheetsSelected[sheet];
	}

	public void setSheetSelected(int sheet, boolean select)
	{
		if (sheet >= m_sheetsSelected.length)
			m_sheetsSelected = java.util.Arrays.copyOf(m_sheetsSelected, sheet + 1);
		m_sheetsSelected[sheet] = select;
	}

	public int getSelectedSheetCount()
	{
		int count = 0;
		for (int i = 0; i < m_book.getSheetCount(); i++)
			if (isSheetSelected(i))
				count++;
		return count;
	}

	public boolean[] getSheetsSelected()
	{
		boolean[] selected = new boolean[m_book.getSheetCount()];
		for (int i = 0; i < selected.length; i++)
			selected[i] = isSheetSelected(i);
		return selected;
	}

	public void setSheetsSelected(boolean[] selected)
	{
		m_sheetsSelected = selected.clone();
	}

	public int getFirstShownSheetTab()
	{
		return m_nFirstShownSheetTab;
	}

	public void setFirstShownSheetTab(int tab)
	{
		m_nFirstShownSheetTab = tab;
	}

	public double getSheetTabRatio()
	{
		return m_dSheetTabRatio;
	}

	public void setSheetTabRatio(double ratio)
	{
		m_dSheetTabRatio = ratio;
	}

	public short getShowTabs()
	{
		return m_nShowTabs;
	}

	public boolean isShowEditBar()
	{
		return m_bShowEditBar;
	}

	public boolean isBorder()
	{
		return m_bBorder;
	}

	public boolean isAllowDesigner()
	{
		return m_bAllowDesigner;
	}
}
