package R;

import BI.Group;
import BI.LocaleInfo;
import BI.ValueFormat;
import BI.StringParser;

import com.mirafen.CellException;

import java.util.ArrayList;

/**
 * A book: its sheets, defined names, value formats and cell formats.
 */
public class Book implements BI.CopyHintHolder {
	/** the group the book belongs to */
	public Group m_group;
	/** the books of the group and their calc engine */
	public BookGroup m_cache;
	String m_name;
	boolean m_bAutoRecalc = true;
	/** column widths are kept in twips rather than in 1/256 of a character */
	public boolean m_bColWidthInTwips;
	/** background colour index and font size (twips) of cell drop-downs, -1 for the default */
	public int dropdownBKColor = -1;
	public int dropdownFontSize = -1;
	boolean m_bInited;
	boolean m_bNeedsRecalc;
	/** protections of the book (bit 0x80000000: its sheets cannot be added, moved or renamed) */
	int m_nProhibited;
	int m_nCopyHint;
	long m_nModifiedCount;
	int m_nHold;
	boolean m_bHeldModified;
	final ArrayList<BookListener> m_listeners = new ArrayList<BookListener>();
	final ArrayList<BookClient> m_clients = new ArrayList<BookClient>();
	final ArrayList<O.TextFont> m_fonts = new ArrayList<O.TextFont>();
	O.Palette m_palette = new O.Palette();
	S.DrawingGroup m_drawingGroup;
	S.DrawingUndo m_drawingUndo;
	BookViewInfo m_headlessViewInfo;
	AutoFillLists m_autoFiller;
	ReadResults m_readResults;
	DocumentInfo m_document;
	final ArrayList<Sheet> m_sheets = new ArrayList<Sheet>();
	/** the defined names */
	final DefinedNames m_names = new DefinedNames();
	final ArrayList<CellFormat> m_formats = new ArrayList<CellFormat>();
	ValueFormat[] m_valueFormats;

	/**
	 * A book with one sheet in a group of its own.
	 */
	public Book() {
		this(new Group(), false);
	}

	/**
	 * A book with one sheet in group; a scratch book cannot be found by its name.
	 */
	public Book(Group group, boolean scratch) {
		m_group = group;
		m_cache = BookGroup.getCache(group);
		// Registers the book with its group's cache, which gives it its name.
		m_name = m_cache.addBook(this, scratch);
		// the built-in value formats by their index, General first
		m_valueFormats = new ValueFormat[group.getExtendedLocaleInfo().m_valueFormats.length];
		for (int i = 0; i < m_valueFormats.length; i++)
			m_valueFormats[i] = new ValueFormat(i, false);
		m_fonts.add(new O.TextFont(group));
		// Format 0 and font 0 are the defaults: getDefaultFormat reads index 0, and initBook keeps
		// only these.
		m_formats.add(new CellFormat(m_valueFormats[0], m_fonts.get(0)));
		setNumSheets(1);
		// Set only after the first sheet exists.
		m_bInited = true;
	}

	/**
	 * The book of a drawing group's client.
	 */
	public static Book fromDrawingGroupClient(Object client) {
		return (Book) client;
	}

	public boolean isInited() {
		return m_bInited;
	}

	/**
	 * Makes the book new again: one empty sheet, the default formats, no names.
	 */
	public void initBook() {
		m_sheets.clear();
		m_names.clear();
		// Index 0 of the formats and the fonts stays, since it holds the default format and font.
		m_formats.subList(1, m_formats.size()).clear();
		m_fonts.subList(1, m_fonts.size()).clear();
		m_drawingGroup = null;
		m_drawingUndo = null;
		setNumSheets(1);
		m_bInited = true;
	}

	public final void getLock() {
		m_group.getLock();
	}

	public final void releaseLock() {
		m_group.releaseLock();
	}

	public void addBookListener(BookListener listener) {
		// A listener added twice is kept once, so one remove undoes any number of adds.
		if (!m_listeners.contains(listener))
			m_listeners.add(listener);
	}

	public void removeBookListener(BookListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Registers something that holds formulas of the book outside its cells.
	 */
	public void addClient(BookClient client) {
		// Unlike a listener, a client can be added twice.
		m_clients.add(client);
	}

	public void removeClient(BookClient client) {
		m_clients.remove(client);
	}

	/**
	 * The book leaves its group: the things registered with it die and it can no more be found.
	 */
	public void quitGroup() {
		// A copy is iterated, so a client that removes itself while dying does not break the loop.
		for (BookClient client : new ArrayList<BookClient>(m_clients))
			client.die();
		m_clients.clear();
		m_listeners.clear();
		m_cache.removeBook(this);
	}

	/**
	 * Visits the formulas kept outside the cells: those of the things registered with the book
	 * but skip when visitClients. Cell and name formulas are kept compiled, apart from any locale,
	 * so intlMode changes nothing in them.
	 */
	public void visitAllFormulas(boolean visitDrawing, boolean visitNames, BookClient skip, boolean visitClients,
	                             boolean visitCells, boolean visitValidationFormulas, short intlMode)
		throws InterruptedException {
		if (visitClients)
			for (BookClient client : new ArrayList<BookClient>(m_clients))
				if (client != skip)
					client.visitAllFormulas(visitDrawing, visitNames, visitValidationFormulas, intlMode);
	}

	/**
	 * Holds back the modified events until the matching releaseModified().
	 */
	public void holdModified() {
		m_nHold++;
	}

	public void releaseModified() {
		// Only the outermost release fires, and only once, with one event covering all sheets,
		// rows and columns.
		if (--m_nHold == 0 && m_bHeldModified) {
			m_bHeldModified = false;
			notifyModified(0, 0, 0, 0, 0, getSheetCount() - 1, 1048575, 16383);
		}
	}

	/**
	 * Counts a change of the book and tells its listeners what changed (what) in sheets
	 * firstSheet..lastSheet, rows firstRow..lastRow and columns firstCol..lastCol; while holdModified() holds
	 * the events back one event for everything follows at the end.
	 */
	public void notifyModified(int what, int hint, int firstSheet, int firstRow, int firstCol, int lastSheet,
	                           int lastRow, int lastCol) {
		// The count rises even while events are held back, so getModifiedCount sees every change.
		m_nModifiedCount++;
		if (m_nHold > 0) {
			m_bHeldModified = true;
			return;
		}
		// Iterates a copy, so a listener can add or remove listeners during the event.
		for (BookListener listener : new ArrayList<BookListener>(m_listeners)) {
			// m_currentListener names the listener being told; it is put back afterwards, so
			// nested events leave it as it was.
			BookListener previous = m_cache.m_currentListener;
			m_cache.m_currentListener = listener;
			try {
				listener.modified(what, hint, firstSheet, firstRow, firstCol, lastSheet, lastRow, lastCol);
			} finally {
				m_cache.m_currentListener = previous;
			}
		}
	}

	public long getModifiedCount() {
		return m_nModifiedCount;
	}

	public BookViewInfo createBookViewInfo(SheetView view) {
		BookViewInfo info = new BookViewInfo(this);
		// a new view starts from the view information the book keeps (that of its file)
		if (m_headlessViewInfo != null) {
			info.copy(m_headlessViewInfo);
			for (Sheet sheet : m_sheets)
				if (sheet.m_headlessViewInfo != null)
					sheet.getViewInfo(info).copy(sheet.m_headlessViewInfo);
		}
		info.m_view = view;
		return info;
	}

	/**
	 * The view information of the book when no view shows it.
	 */
	public BookViewInfo getHeadlessBookViewInfo() {
		if (m_headlessViewInfo == null)
			m_headlessViewInfo = new BookViewInfo(this);
		return m_headlessViewInfo;
	}

	public void setHeadlessBookViewInfo(BookViewInfo info) {
		m_headlessViewInfo = info;
	}

	/**
	 * What reading the book's file found out (file type, code page ...), made on first use.
	 */
	public ReadResults getReadResults() {
		if (m_readResults == null)
			m_readResults = new ReadResults(this);
		return m_readResults;
	}

	public DocumentInfo getDocument() {
		if (m_document == null)
			m_document = new DocumentInfo(this);
		return m_document;
	}

	/**
	 * Moves the sheets selected in info, in their order, to stand before the sheet at insertAt.
	 */
	public void moveSheet(int insertAt, BookViewInfo info) throws CellException {
		ArrayList<Sheet> moved = new ArrayList<Sheet>();
		int at = insertAt;
		// at skips the moved sheets that stood before insertAt: moving B of A,B,C,D before index 3
		// (D) gives at 2 and the order A,C,B,D.
		for (int i = 0; i < m_sheets.size(); i++)
			if (info.isSheetSelected(i)) {
				moved.add(m_sheets.get(i));
				if (i < insertAt)
					at--;
			}
		m_sheets.removeAll(moved);
		// A place past the end appends.
		m_sheets.addAll(Math.max(0, Math.min(at, m_sheets.size())), moved);
		renumberSheets();
	}

	/**
	 * Inserts copies of the sheets selected in info before the sheet at insertAt, named as their
	 * originals with " (2)", " (3)" ...
	 */
	public void copySheet(int insertAt, BookViewInfo info) throws CellException {
		ArrayList<Sheet> copies = new ArrayList<Sheet>();
		for (int i = 0; i < m_sheets.size(); i++)
			if (info.isSheetSelected(i)) {
				Sheet src = m_sheets.get(i);
				// The copy's number starts past the old sheets, so renumberSheets treats it as a
				// copy and not as a new sheet.
				Sheet copy = new Sheet(this, src.m_name, m_sheets.size() + copies.size());
				copy.copyAll(src);
				// A trailing " (n)" is dropped first, so copying "Data (2)" gives "Data (3)" when
				// that name is free, not "Data (2) (2)".
				String base = src.m_name.replaceAll(" \\(\\d+\\)$", "");
				for (int k = 2; findSheet(copy.m_name = base + " (" + k + ")") != null; k++)
					;
				copies.add(copy);
				// the sheet's own names follow the copy, and the copy's formulas use them; the names' and
				// charts' references to src refer to the copy
				CopyInfo ci = new CopyInfo(src, copy);
				ci.setIsLocalName(true);
				m_names.copyForSheets(src, copy, ci);
				if (src.hasDrawing())
					copy.getDrawingImpl().copy(src.m_drawing, ci);
				ci.setIsLocalName(false);
				for (int row = 0; row <= copy.getRow2(); row++)
					for (int col = 0; col <= copy.getLastColForRow(row); col++) {
						Cell cell = copy.getCell(row, col);
						if (cell != null && cell.m_formula != null)
							cell.m_formula = cell.m_formula.clone(ci);
					}
			}
		m_sheets.addAll(Math.max(0, Math.min(insertAt, m_sheets.size())), copies);
		renumberSheets();
	}

	// the sheets and the references to them take their new places; new sheets stand at -1, copies
	// past the old sheets
	private void renumberSheets() {
		int[] newIndex = new int[m_sheets.size()];
		int n = 0;
		for (int i = 0; i < m_sheets.size(); i++) {
			if (m_sheets.get(i).m_nSheet >= 0) {
				// newIndex maps an old number to the new place: after moving B of A,B,C,D to the
				// end, it is [0,3,1,2].
				newIndex[m_sheets.get(i).m_nSheet] = i;
				n++;
			}
			// Each sheet's old number is read before it is overwritten in the same pass.
			m_sheets.get(i).m_nSheet = i;
		}
		// Only the first n entries are passed on; new sheets at -1 have no old references.
		getCalcEngine().moveSheets(this, java.util.Arrays.copyOf(newIndex, n));
		notifyModified(0x20000, 0, 0, 0, 0, m_sheets.size() - 1, 1048575, 16383);
	}

	public Book findBook(String name) {
		return m_cache.findBook(name);
	}

	public boolean hasDrawingGroup() {
		return m_drawingGroup != null;
	}

	/**
	 * The drawing group of the book, made on first use.
	 */
	public S.DrawingGroup getDrawingGroupImpl() {
		if (m_drawingGroup == null)
			m_drawingGroup = new S.DrawingGroup(this);
		return m_drawingGroup;
	}

	/**
	 * The undo side of the book's drawing group.
	 */
	public S.DrawingUndo getDrawingUndo() {
		if (m_drawingUndo == null)
			m_drawingUndo = new S.DrawingUndo(getDrawingGroupImpl());
		return m_drawingUndo;
	}

	public DrawingUndoClient getUndoClient(S.DrawingEdit dg) {
		return new DrawingUndoClient(dg);
	}

	public O.Palette getPalette() {
		return m_palette;
	}

	public int getCopyHint() {
		return m_nCopyHint;
	}

	/**
	 * Marks the book as taking part in the copy pass of hint; the hint it had.
	 */
	public int setCopyHint(int hint) {
		// The old hint is returned so that the caller can put it back.
		int old = m_nCopyHint;
		m_nCopyHint = hint;
		return old;
	}

	/**
	 * Whether the book's protection forbids what flags name.
	 */
	public boolean isProhibited(int flags) {
		return (m_nProhibited & flags) != 0;
	}

	/**
	 * The cell reference as text, A1 style; a part that is not relative gets a '$'.
	 */
	public String formatRCNr(int row, int col, boolean relRow, boolean relCol) {
		BI.TextBuffer text = new BI.TextBuffer();
		// IA.formatRCNr takes absolute flags, hence the negations.
		IA.formatRCNr(row, col, !relRow, !relCol, text);
		return text.toString();
	}

	/**
	 * The book's copy info for copies within the book.
	 */
	public CopyInfo getNullCopyInfo() {
		return new CopyInfo(this, this);
	}

	public AutoFillLists getAutoFiller() {
		if (m_autoFiller == null)
			m_autoFiller = new AutoFillLists(this);
		return m_autoFiller;
	}

	/**
	 * The region that text names, as seen from the cell at row and col of sheet number nSheet: a
	 * reference such as A1:B2 or Sheet2!A1, or a defined name.
	 */
	public Region getRegion(String text, int nSheet, int row, int col, LocaleInfo locale) throws CellException {
		EvaluatedValue value = getCalcEngine().evaluate(text, getSheet(nSheet), row, col, false, locale);
		Region region = new Region();
		// A value that names no region, such as 1+1, throws eIllegalRange.
		if (!value.getRegion(region))
			throw new InvalidArgumentException(InvalidArgumentException.eIllegalRange);
		return region;
	}

	public Group getGroup() {
		return m_group;
	}

	public String getName() {
		return m_name;
	}

	public int getSheetCount() {
		return m_sheets.size();
	}

	public Sheet getSheet(int i) {
		return getSheetImpl(i);
	}

	final ArrayList<V.PivotCache> m_pivotCaches = new ArrayList<V.PivotCache>();

	public V.PivotCache makePivotCache() {
		V.PivotCache cache = new V.PivotCache(m_pivotCaches);
		m_pivotCaches.add(cache);
		return cache;
	}

	public V.PivotCache getPivotCache(int i) {
		return m_pivotCaches.get(i);
	}

	public void removePivotCache(V.PivotCache cache) {
		m_pivotCaches.remove(cache);
	}

	/**
	 * The sheet numbered i, null when there is none.
	 */
	public Sheet getSheetImpl(int i) {
		// -1 or a number past the last sheet gives null, not an exception.
		return i >= 0 && i < m_sheets.size() ? m_sheets.get(i) : null;
	}

	/**
	 * Adds sheets at the end, named Sheet1, Sheet2 ..., or removes the last ones.
	 */
	public void setNumSheets(int n) {
		// Shrinking drops the last sheets without renumbering them and without telling the
		// listeners.
		while (m_sheets.size() > n)
			m_sheets.remove(m_sheets.size() - 1);
		// k skips names already taken: with only Sheet2, setNumSheets(3) adds Sheet3 and then
		// Sheet4.
		for (int k = m_sheets.size() + 1; m_sheets.size() < n; k++) {
			String name = "Sheet" + k;
			if (findSheet(name) == null)
				m_sheets.add(new Sheet(this, name, m_sheets.size()));
		}
	}

	private Sheet findSheet(String name) {
		// Case is ignored, so Sheet1 and SHEET1 are one name.
		for (Sheet sheet : m_sheets)
			if (sheet.getName().equalsIgnoreCase(name))
				return sheet;
		return null;
	}

	public CalcEngine getCalcEngine() {
		return m_cache.getCalcEngine();
	}

	public boolean isColWidthInTwips() {
		return m_bColWidthInTwips;
	}

	public boolean isAutoRecalc() {
		return m_bAutoRecalc;
	}

	/**
	 * Calculates every formula of the book again and tells the listeners that cells changed.
	 */
	public void recalc() {
		m_bNeedsRecalc = false;
		getCalcEngine().recalc(this);
		// any cell may show a new result
		notifyModified(0x20, 0, 0, 0, 0, getSheetCount() - 1, 1048575, 16383);
	}

	public void forceRecalc() {
		recalc();
	}

	/**
	 * Recalculates when cells changed since the last calculation and the book recalculates
	 * automatically.
	 */
	public void checkRecalc() {
		checkRecalc(false);
	}

	/**
	 * As checkRecalc(); evenManual recalculates a book that does not recalculate automatically too.
	 */
	public void checkRecalc(boolean evenManual) {
		if (m_bNeedsRecalc && (m_bAutoRecalc || evenManual))
			recalc();
	}

	public O.TextFont getDefaultFont() {
		return getDefaultFormat().m_font;
	}

	/**
	 * The font of the book equal to font, added when the book has none.
	 */
	public O.TextFont newFont(O.TextFont font) {
		// Compares by equals, so the book holds one font for each distinct look.
		for (O.TextFont f : m_fonts)
			if (f.equals(font))
				return f;
		O.TextFont f = new O.TextFont(font);
		m_fonts.add(f);
		return f;
	}

	public ValueFormat getDefaultValueFormat() {
		return m_valueFormats[0];
	}

	public int getValueFormatCount() {
		return m_valueFormats.length;
	}

	/**
	 * The texts of the built-in value formats of type group (ValueFormat.getType(), -1 for all) as locale
	 * writes them.
	 */
	public String[] getValueFormats(int group, LocaleInfo locale) {
		ArrayList<String> texts = new ArrayList<String>();
		// Stops at the shorter of the two lists, so formats the book added beyond the locale's
		// texts are not listed.
		for (int i = 0; i < m_valueFormats.length && i < locale.m_valueFormats.length; i++)
			if (group == -1 || m_valueFormats[i].getType() == group)
				texts.add(locale.m_valueFormats[i]);
		return texts.toArray(new String[texts.size()]);
	}

	/**
	 * The value format of the book equal to valueFormat, added when the book has none.
	 */
	public ValueFormat newValueFormat(ValueFormat valueFormat) {
		// Compares by equals; a new format is appended, and its index is the new last one.
		for (ValueFormat format : m_valueFormats)
			if (format.equals(valueFormat))
				return format;
		ValueFormat[] grown = new ValueFormat[m_valueFormats.length + 1];
		System.arraycopy(m_valueFormats, 0, grown, 0, m_valueFormats.length);
		grown[m_valueFormats.length] = valueFormat;
		m_valueFormats = grown;
		return valueFormat;
	}

	public CellFormat getDefaultFormat() {
		return m_formats.get(0);
	}

	public ValueFormat getValueFormat(int i) {
		return i >= 0 && i < m_valueFormats.length ? m_valueFormats[i] : null;
	}

	/**
	 * The index of a value format of the book, -1 when it is none of them.
	 */
	public int findValueFormat(ValueFormat valueFormat) {
		// Compares by identity, unlike newValueFormat: an equal but different object gives -1.
		for (int i = 0; i < m_valueFormats.length; i++)
			if (m_valueFormats[i] == valueFormat)
				return i;
		return -1;
	}

	/**
	 * The cell format like the default one but with valueFormat.
	 */
	CellFormat makeFormat(ValueFormat valueFormat) {
		CellFormat format = new CellFormat(getDefaultFormat());
		format.m_valueFormat = valueFormat;
		return makeFormat(format);
	}

	/**
	 * The cell format of the book that sets what format sets, added when the book has none.
	 */
	CellFormat makeFormat(CellFormat format) {
		// same() decides the match, so two formats that set the same things share one entry.
		for (CellFormat f : m_formats)
			if (f.same(format))
				return f;
		m_formats.add(format);
		return format;
	}

	/**
	 * Copies the book src into this book as a copy of ci (undo snapshots and their restore): its
	 * sheets with their cells, formats and rows and columns, its names, value formats and fonts.
	 * The sheets of this book stay the same objects, so views keep showing them.
	 */
	public void copy(Book src, CopyInfo ci) {
		copyAll(src);
	}

	public void copyAll(Book src) {
		// Copying onto itself would clear the lists before reading them back.
		if (src == this)
			return;
		m_formats.clear();
		// The format and font objects are shared with src; only the lists are new.
		m_formats.addAll(src.m_formats);
		m_fonts.clear();
		m_fonts.addAll(src.m_fonts);
		// clone copies only the array; its ValueFormat entries are shared.
		m_valueFormats = src.m_valueFormats.clone();
		m_bColWidthInTwips = src.m_bColWidthInTwips;
		m_bAutoRecalc = src.m_bAutoRecalc;
		m_nProhibited = src.m_nProhibited;
		// the references follow the sheets to the places src gives them by name
		int[] newIndex = new int[m_sheets.size()];
		for (int j = 0; j < newIndex.length; j++) {
			// A sheet whose name src lacks keeps its own index.
			int i = src.m_sheets.indexOf(src.findSheet(m_sheets.get(j).m_name));
			newIndex[j] = i >= 0 ? i : j;
		}
		// so do the sheets, with what copyAll leaves to them (drawings, filters, what a file gave); a
		// sheet without a drawing takes a copy of it, one with a drawing its objects' formulas
		ArrayList<Sheet> rest = new ArrayList<Sheet>(m_sheets);
		Sheet[] own = new Sheet[src.m_sheets.size()];
		for (int i = 0; i < own.length; i++)
			rest.remove(own[i] = findSheet(src.m_sheets.get(i).m_name));
		m_sheets.clear();
		for (int i = 0; i < own.length; i++) {
			m_sheets.add(own[i] != null ? own[i] : !rest.isEmpty() ? rest.remove(0) : new Sheet(this, src.m_sheets.get(i).m_name, i));
			m_sheets.get(i).m_nSheet = i;
			m_sheets.get(i).copyAll(src.m_sheets.get(i));
			if (!m_sheets.get(i).hasDrawing() && src.m_sheets.get(i).hasDrawing())
				m_sheets.get(i).getDrawingImpl().copy(src.m_sheets.get(i).m_drawing, new CopyInfo(src.m_sheets.get(i), m_sheets.get(i)));
			// Form control formulas are swapped in pairs by index while the classes match; extra
			// shapes on either side are left as they are.
			for (int j = 0; src.m_sheets.get(i).hasDrawing() && j < Math.min(m_sheets.get(i).m_drawing.getShapeCount(), src.m_sheets.get(i).m_drawing.getShapeCount()); j++) {
				S.Shape to = m_sheets.get(i).m_drawing.getShapeImpl(j), from = src.m_sheets.get(i).m_drawing.getShapeImpl(j);
				for (int k = 0; to instanceof R.FormControl && to.getClass() == from.getClass() && k < Math.min(((R.FormControl) to).getFormulaCount(), ((R.FormControl) from).getFormulaCount()); k++)
					((R.FormControl) to).getFormulaContainer(k).swapFormula(((R.FormControl) from).getFormulaContainer(k).getFormula());
			}
		}
		getCalcEngine().moveSheets(this, newIndex);
		// a name that the book has keeps its object, which the formulas refer to
		ArrayList<DefinedName> names = new ArrayList<DefinedName>();
		for (int i = 0; i < src.m_names.getSize(); i++) {
			DefinedName dn = src.m_names.getDefinedName(i);
			// m_sheets now follows src's order, so src's sheet number picks the matching sheet
			// here.
			Sheet scope = dn.m_sheet != null ? getSheet(dn.m_sheet.m_nSheet) : null;
			DefinedName copy = findDefinedName(dn.getName(), scope);
			names.add(copy = copy != null ? copy : new DefinedName(dn.getName(), scope));
			copy.setFormula(dn.getFormula());
		}
		// Names of this book that src lacks are dropped.
		m_names.clear();
		for (DefinedName dn : names)
			m_names.add(dn);
		m_bNeedsRecalc = src.m_bNeedsRecalc;
		// everything may have changed: the views lay out and paint again
		notifyModified(0x22, 0x40, 0, 0, 0, getSheetCount() - 1, 1048575, 16383);
	}

	/**
	 * The name defined for scope (a sheet, or null for the book); case is ignored.
	 */
	public DefinedName findDefinedName(String name, Sheet scope) {
		// The scope is compared by identity, so a sheet's name never matches a search for the
		// whole book.
		for (int i = 0; i < m_names.getSize(); i++)
			if (m_names.getDefinedName(i).m_sheet == scope && m_names.getDefinedName(i).getName().equalsIgnoreCase(name))
				return m_names.getDefinedName(i);
		return null;
	}

	/**
	 * The name as seen from sheet: the sheet's own name first, then the book's.
	 */
	public DefinedName findBestDefinedName(String name, Sheet sheet) {
		DefinedName dn = sheet != null ? findDefinedName(name, sheet) : null;
		return dn != null ? dn : findDefinedName(name, null);
	}

	/**
	 * Defines name for scope (a sheet, or null for the whole book). Its formula is text, parsed
	 * as seen from row and col, or else formula; with neither the name is defined empty, as for a
	 * name made on first use. A name of that scope is redefined. A name that is not valid, such
	 * as A1 or 1x, throws.
	 */
	public void setDefinedName(Sheet scope, String text, int row, int col, String name, ParsedFormula formula,
	                           LocaleInfo locale) throws CellException {
		// The name is checked before parsing, so a bad name throws even when text parses.
		if (!isValidName(name))
			throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
		// text wins over formula when both are given.
		if (text != null)
			formula = getCalcEngine().parse(text, this, scope, row, col, 0x401000, null, locale);
		DefinedName dn = findDefinedName(name, scope);
		if (dn == null)
			m_names.add(dn = new DefinedName(name, scope));
		dn.setFormula(formula);
	}

	private boolean isValidName(String name) {
		int n = name.length();
		// 1 to 255 characters.
		if (n == 0 || n > 255)
			return false;
		char c = name.charAt(0);
		// The first character is a letter, '_' or '\'; later ones may also be digits, '.' or '?'.
		if (c != '_' && c != '\\' && !Character.isLetter(c))
			return false;
		for (int i = 1; i < n; i++) {
			c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '\\' && c != '?')
				return false;
		}
		// a name must not read as a reference
		StringParser s = m_group.getStringParser(name);
		try {
			// Only a reference spanning the whole name is refused: A1, XFD1 and A:B fail, while
			// A1B and XFE1 are valid names.
			return !(new A1RefReader().cvtArea(s, new CellRange(), true) && s.atEnd());
		} finally {
			// The parser goes back to the group even when cvtArea throws.
			m_group.release(s);
		}
	}

	// read from a file (R.XlsxReader)
	String m_themeContent;
	String m_codeName;
	ZipArchiveItem m_macroItem;
	boolean m_bProtected;
	/** what the protection locks: Integer.MIN_VALUE the structure, 1 << 30 the windows */
	int m_nProtection;
	String m_password;
	final ArrayList<DataValidation> m_validationRules = new ArrayList<DataValidation>();

	public void setThemeContent(String content) {
		m_themeContent = content;
	}

	public void setCodeName(String name) {
		m_codeName = name;
	}

	/**
	 * The macro project of the file, kept as it was read; null for none.
	 */
	public void setMacroZipItem(ZipArchiveItem item) {
		m_macroItem = item;
	}

	public void setProtection(boolean protect, String password, int masks) {
		m_bProtected = protect;
		m_password = password;
		m_nProtection = masks;
	}

	public O.TextFont getFont(int i) {
		return m_fonts.get(i);
	}

	/**
	 * Adds the font to the book's fonts unless it has it.
	 */
	public void addFont(O.TextFont font) {
		if (!m_fonts.contains(font))
			m_fonts.add(font);
	}

	/**
	 * The cell format of the book that sets what format sets, added when the book has none.
	 */
	public CellFormat newFormat(CellFormat format) {
		return makeFormat(format);
	}

	/**
	 * The book's validation rule i for a cell format, null where there is none.
	 */
	public DataValidation getValidationRule(int i) {
		return i < m_validationRules.size() ? m_validationRules.get(i) : null;
	}

	/**
	 * Makes value format index the built-in format builtin (General when there is no such
	 * built-in), growing the book's value formats to hold it.
	 */
	public void makeValueFormat(int index, int builtin, boolean b1904) {
		// Grows to index + 1; the new slots in between stay null until they are set.
		if (index >= m_valueFormats.length)
			m_valueFormats = java.util.Arrays.copyOf(m_valueFormats, index + 1);
		m_valueFormats[index] = new ValueFormat(builtin < m_group.getExtendedLocaleInfo().m_valueFormats.length ? builtin : 0, b1904);
	}

	public int getDefinedNameCount() {
		return m_names.getSize();
	}

	/**
	 * A new defined name without name and formula, at index i of the book's names.
	 */
	public DefinedName makeDefinedName(int i) {
		// Skips isValidName; the empty name is stored as it is.
		DefinedName dn = new DefinedName("", null);
		m_names.insert(dn, i);
		return dn;
	}

	/**
	 * The references to other books now follow the books and sheets read.
	 */
	public void checkSupBooks() {
		getCalcEngine().checkSupBooks();
	}
}
