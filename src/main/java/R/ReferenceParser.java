/*
 * Parses a reference from a string parser into public fields that the caller reads afterwards:
 * m_range for a cell area, m_book, m_sheet1 and m_sheet2 for a book or sheet prefix, and
 * m_definedName for a name. getReference tries a prefix ending in '!', then a plain area, then a
 * defined name. The prefix path hands the text before '!' to findBook, which uses clipSheet. clear
 * resets the book, sheet and name fields but not m_range.
 */
package R;

import BI.Group;
import BI.StringParser;

import com.mirafen.CellException;

/**
 * UI Utility class used for parsing range references
 * to cell references.
 */

public class ReferenceParser {
	/**
	 * constructor
	 */
	public ReferenceParser() {
	}

	public CellRange m_range = new CellRange();
	public BI.TextBuffer m_cb = new BI.TextBuffer();
	public A1RefReader m_rangeParser = new A1RefReader();
	public DefinedName m_definedName;
	public Sheet m_sheet1;
	public Sheet m_sheet2;
	public Book m_book;

	/**
	 * Parse range reference string.
	 *
	 * @param str the reference string to parse
	 */
	public boolean getReference(StringParser str, Sheet sheet,
	                            boolean createName) {
		// Resetting first keeps fields from an earlier parse out of this result; the chain stops
		// at the first form that matches.
		clear();
		return getBookReference(str, sheet.m_book, createName) ||
				getRange(str) ||
				getDefinedName(str, sheet.m_book, sheet, createName);
	}

	/**
	 * clear
	 */
	public void clear() {
		m_book = null;
		m_sheet1 =
				m_sheet2 = null;
		m_definedName = null;
	}

	/**
	 * clipSheet
	 */
	public Sheet clipSheet(StringParser str, Book book) {
		// A sheet name counts only if it ends the text or is followed by ':'; otherwise the
		// position rolls back and the next sheet is tried.
		int nStart = str.m_nNext;
		for (int i = 0, n = book.getSheetCount(); i < n; i++) {
			Sheet sheet = book.getSheetImpl(i);
			if (str.clipToken(sheet.getName())) {
				if (str.atEnd() ||
						str.getNextWeightWithoutAdvance() == ':')
					return sheet;
				str.m_nNext = nStart;
			}
		}
		return null;
	}

	/**
	 * findBook
	 */
	public Book findBook(StringParser str, Book book) {
		int nStart = str.m_nNext;
		BI.WeightTable wt = str.m_wt;
		BookGroup bt = book.m_cache;
		// An optional [name] prefix picks another book of the group; a missing ']' or unknown book
		// gives null.
		if (str.getNextWeightWithoutAdvance() == '[') {
			str.advance();
			int nEnd = str.findChar((short) ']');
			if (nEnd < 0)
				return null;
			Group group = book.getGroup();
			StringParser s = group.getStringParser(str.m_chars, str.m_nNext,
				nEnd);
			book = bt.findBook(s);
			group.release(s);
			if (book == null)
				return null;
			m_book = book;
			str.m_nNext = nEnd + 1;
		}
		Sheet sheet1 = clipSheet(str, book);
		if (sheet1 == null) {
			// When no sheet matched, a consumed bracket prefix fails; otherwise the whole text is
			// tried as a book name.
			if (str.m_nNext != nStart || (book = bt.findBook(str)) == null)
				return null;
			m_book = book;
			return book;
		}
		Sheet sheet2 = sheet1;
		if (!str.atEnd()) {
			str.advance();
			if ((sheet2 = clipSheet(str, book)) == null)
				return null;
		}
		m_sheet1 = sheet1;
		// Sheets are ordered by number, so 'Sheet3:Sheet1' yields Sheet1 to Sheet3.
		if (sheet1.getSheetNumber() > sheet2.getSheetNumber()) {
			Sheet swap = m_sheet1;
			m_sheet1 = sheet2;
			sheet2 = swap;
		}
		m_sheet2 = sheet2;
		return book;
	}

	/**
	 * getRange
	 */
	public boolean getRange(StringParser str) {
		return m_rangeParser.cvtArea(str, m_range, true);
	}

	/**
	 * getBookReference
	 */
	boolean getBookReference(StringParser str, Book book, boolean createName) {
		boolean fBook = false;
		BI.WeightTable wt = str.m_wt;
		BookGroup bt = book.m_cache;
		int nStart = str.m_nNext;
		// 39 is the single quote; quoting lets the prefix hold characters that would otherwise end
		// it.
		boolean fQuote = str.clipChar((short) 39);
		m_cb.clear();
		while (true) {
			short wc = str.getNextWeight();
			if (fQuote && wc == '\'') {
				wc = str.getNextWeight();
				// a doubled quote stands for one quote character
				if (wc == '\'') {
					m_cb.append('\'');
					continue;
				}
				if (wc != '!')
					break;
				fQuote = false;
			}
			if (!fQuote) {
				// After '!' an area must follow, or a defined name only when one sheet was given.
				if (wc == '!') {
					Group group = book.getGroup();
					StringParser s = group.getStringParser(m_cb);
					Book refBook = findBook(s, book);
					group.release(s);
					if (refBook != null)
						fBook = getRange(str) ||
								m_sheet1 == m_sheet2 && getDefinedName(str, refBook, m_sheet1,
									createName);
					break;
				}
				if (wt.needsQuotes(wc))
					break;
			}
			if (wc == 0)
				break;
			m_cb.append(str.getCharFromOffset(-1));
		}
		// On failure the fields and parse position are restored so the next alternative sees the
		// original text.
		if (!fBook) {
			clear();
			str.m_nNext = nStart;
		}
		return fBook;
	}

	/**
	 * getDefinedName
	 */
	public boolean getDefinedName(StringParser str, Book book, Sheet sheet,
	                              boolean createName) {
		BI.WeightTable wt = str.m_wt;
		int nCount = 0;
		short wc = str.getNextWeightWithoutAdvance();
		// A name starts with a letter, underscore or backslash; the loop measures its length,
		// capped at 255, without advancing.
		if (wc == '_' || wc == '\\' || wt.isLetter(wc)) {
			do {
				wc = str.getWeightFromOffset(++nCount);
			}
			while ((wt.isLetterOrDigit(wc) ||
					wc == '_' ||
					wc == '.' ||
					wc == '\\' ||
					wc == '?' ||
					wt.isCombiningChar(wc)) &&
					nCount < 255);
		}
		boolean fName = false;
		if (nCount != 0) {
			Group group = book.getGroup();
			String s = new String(str.m_chars, str.m_nNext, nCount);
			m_definedName = book.findBestDefinedName(s, sheet);
			// An unknown name is created when asked; a CellException just leaves it unresolved.
			if (m_definedName == null && createName) {
				try {
					book.setDefinedName(null, null, 0, 0, s, null,
						group.getBasicLocaleInfo(536870912));
					m_definedName = book.findBestDefinedName(s, sheet);
				}
				catch (CellException ignore) {
				}
			}
			if (m_definedName != null) {
				str.skip(nCount);
				fName = true;
			}
		}
		return fName;
	}}
