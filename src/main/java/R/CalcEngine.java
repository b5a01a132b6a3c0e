package R;

import BI.LocaleInfo;
import BI.StringParser;

import com.mirafen.CellException;

/**
 * The calc engine of a group of books: parses formula text, shows formulas as text and
 * evaluates them.
 */
public class CalcEngine extends Z.FormulaEngine {
	CalcEngine(BookGroup cache) {
		super(cache.m_group, cache);
	}

	/**
	 * Parses formula text (without '=') as seen from cell row, col of sheet in book.
	 */
	public ParsedFormula parse(String text, Book book, Sheet sheet, int row, int col, int flags, short[] formatOut,
	                LocaleInfo locale) throws CellException {
		// The parser is borrowed from the group and given back even when parsing throws.
		StringParser s = m_group.getStringParser(text);
		try {
			return parse(s, book, sheet, row, col, flags, formatOut, locale);
		} finally {
			m_group.release(s);
		}
	}

	/**
	 * Evaluates formula text (without '=') as if it were at row, col of sheet.
	 */
	public EvaluatedValue evaluate(String text, Sheet sheet, int row, int col, boolean hyperlink, LocaleInfo locale)
		throws CellException {
		return evaluate(parse(text, sheet.m_book, sheet, row, col, 0x1000, null, locale), sheet, row, col,
		                hyperlink);
	}

	/**
	 * A formula that refers to the first area of range on its sheet.
	 */
	public ParsedFormula rangeToFormula(Book book, Range range) throws CellException {
		Sheet sheet = range.getSheet(0);
		// Only the first area of the first sheet is used. Its text is parsed as seen from row 0,
		// col 0 in the group's basic locale.
		ConstCellRange area = range.getAreaConst(0);
		BI.TextBuffer text = new BI.TextBuffer();
		IA.formatArea(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), true, true, true, true,
		              false, text);
		return parse(text.toString(), book, sheet, 0, 0, 0x1000, null, m_group.getBasicLocaleInfo());
	}

	/**
	 * The name of function fn (such as 65 for DATE) as locale writes it.
	 */
	public String getFunctionName(int locale, short fn) {
		// locale is not used, so every locale gets the same name.
		return Z.FunctionNames.getName(fn);
	}

	/**
	 * Whether the engine is resolving definitions of data extensions; it has none.
	 */
	public boolean isResolvingDataExtensions() {
		return false;
	}

	/**
	 * Runs what the engine put off for the book: a recalculation that changes made due.
	 */
	public void checkInvokeLater(Book book) {
		book.checkRecalc();
	}

	/**
	 * The producer that matches database rows against criteria for a filter.
	 */
	public T.FilterExtractor createFilterProducer() {
		return new Z.FilterProducer(this);
	}

	/**
	 * The formulas of the removed sheet-level name's book that refer to it refer to the book's own
	 * name of that name instead, made empty when the book has none.
	 */
	public void fixupRefsTo(DefinedName name) {
		Book book = name.m_sheet.m_book;
		// The book-level name has no sheet. When there is none, an empty one is added so the
		// tokens still point at a name.
		DefinedName to = book.findDefinedName(name.getName(), null);
		if (to == null)
			book.m_names.add(to = new DefinedName(name.getName(), null));
		// Visits every cell up to each row's last column on every sheet; tokens are matched by
		// identity with the removed name.
		for (int s = 0; s < book.getSheetCount(); s++) {
			Sheet sheet = book.getSheet(s);
			for (int row = 0; row <= sheet.getRow2(); row++)
				for (int col = 0; col <= sheet.getLastColForRow(row); col++) {
					Cell cell = sheet.getCell(row, col);
					// Empty positions give null and are skipped. A formula that is not a
					// Z.CompiledFormula makes the cast throw.
					if (cell != null && cell.m_formula != null)
						for (Z.FormulaToken tk = ((Z.CompiledFormula) cell.m_formula).m_firstToken; tk != null; tk = tk.m_next)
							if (tk instanceof Z.NameToken && ((Z.NameToken) tk).m_name == name)
								((Z.NameToken) tk).m_name = to;
				}
		}
	}
}
