package R;

import BI.Group;
import BI.StringParser;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * The books of one group, found by name, and the calc engine they share.
 */
public class BookGroup {
	/** the group */
	public Group m_group;
	/**
	 * Holds only books that are not scratch books, in the order added; findBook returns the first
	 * match.
	 */
	final ArrayList<Book> m_books = new ArrayList<Book>();
	int m_nBooksMade;
	CalcEngine m_calcEngine;
	/** the book listener being told of a change; between changes the view whose cell edit runs */
	BookListener m_currentListener;

	private static final WeakHashMap<Group, BookGroup> s_caches = new WeakHashMap<Group, BookGroup>();

	BookGroup(Group group) {
		m_group = group;
	}

	/**
	 * The cache of group, made on first use.
	 */
	static synchronized BookGroup getCache(Group group) {
		// The method locks the class, so concurrent callers asking for one group all get the same
		// cache.
		BookGroup cache = s_caches.get(group);
		if (cache == null)
			s_caches.put(group, cache = new BookGroup(group));
		return cache;
	}

	/**
	 * Gives a new book its name, Book1, Book2 ...; only books that are not scratch books can be
	 * found by name.
	 */
	synchronized String addBook(Book book, boolean scratch) {
		if (!scratch)
			m_books.add(book);
		// Scratch books are counted too and the count never falls, so names are not reused: after
		// Book1 and Book2, removing Book2 still gives Book3 next.
		return "Book" + ++m_nBooksMade;
	}

	synchronized void removeBook(Book book) {
		m_books.remove(book);
	}

	public BookListener getCurrentBookListener() {
		return m_currentListener;
	}

	/**
	 * The book of that name; case is ignored.
	 */
	public synchronized Book findBook(String name) {
		for (Book book : m_books)
			if (book.getName().equalsIgnoreCase(name))
				return book;
		return null;
	}

	/**
	 * The book whose name is the rest of str; str is then advanced past it.
	 */
	public synchronized Book findBook(StringParser str) {
		int nStart = str.m_nNext;
		for (Book book : m_books) {
			if (str.clipToken(book.getName()) && str.atEnd())
				return book;
			// Rewinds so each name is tried from the same start; with no match str is left as
			// given.
			str.m_nNext = nStart;
		}
		return null;
	}

	public synchronized CalcEngine getCalcEngine() {
		if (m_calcEngine == null)
			m_calcEngine = new CalcEngine(this);
		return m_calcEngine;
	}
}
