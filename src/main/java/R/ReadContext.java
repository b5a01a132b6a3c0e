package R;

/**
 * What a file reader reads into: the book, the sheet being read and the view information of the
 * book and its sheets, which become the book's own when the reading ends.
 */
public class ReadContext {
	private final Book m_book;
	private final BookViewInfo m_bookViewInfo;
	private int m_nSheet;

	public ReadContext(Book book) {
		m_book = book;
		// The reader fills this view information, not the book's. It becomes the book's only
		// through saveViewInfo.
		m_bookViewInfo = new BookViewInfo(book);
	}

	public Book bookImpl() {
		return m_book;
	}

	public Book getBook() {
		return m_book;
	}

	public Sheet sheetImpl() {
		return m_book.getSheetImpl(m_nSheet);
	}

	public Sheet sheet() {
		return m_book.getSheet(m_nSheet);
	}

	/**
	 * Makes sheet the one being read and the book's active sheet.
	 */
	public void setSheet(int sheet) {
		m_nSheet = sheet;
		// The last sheet set is left as the active one.
		m_bookViewInfo.setActiveSheet(sheet);
	}

	public void setNumSheets(int n) {
		m_book.setNumSheets(n);
	}

	public BookViewInfo getBookViewInfo() {
		return m_bookViewInfo;
	}

	public SheetViewInfo getSheetViewInfo() {
		return sheetImpl().getViewInfo(m_bookViewInfo);
	}

	/**
	 * Makes the view information read the book's and its sheets' own.
	 */
	public void saveViewInfo() {
		for (int i = 0; i < m_book.getSheetCount(); i++) {
			Sheet sheet = m_book.getSheetImpl(i);
			// Each sheet's view info comes from this context's book view info, before the book
			// takes that info as its own.
			sheet.setHeadlessSheetViewInfo(sheet.getViewInfo(m_bookViewInfo));
		}
		m_book.setHeadlessBookViewInfo(m_bookViewInfo);
	}

	/**
	 * Gives the book's default font the name and height (in twips) of the file's first font.
	 */
	public void setDefaultFont(String name, int height) {
		O.TextFont font = m_book.getDefaultFont();
		font.m_name = name;
		// The default font object itself is changed.
		font.m_nHeight = height;
	}
}
