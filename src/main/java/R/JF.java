package R;

/**
 * Kind of a document file. Codes: 0 a book, 1 tab-separated text, 2 comma-separated text, 3 Unicode
 * tab-separated text.
 */
public class JF
{
	private static final JF[] types =
	{
		new JF(false, false, '\t'),
		new JF(true, false, '\t'),
		new JF(true, false, ','),
		new JF(true, true, '\t'),
	};

	private final boolean text;
	private final boolean unicode;
	private final char    separator;

	private JF(boolean text, boolean unicode, char separator)
	{
		this.text      = text;
		this.unicode   = unicode;
		this.separator = separator;
	}

	/**
	 * The kind for a file type code; an unknown code is a book.
	 */
	public static JF I(int fileType)
	{
		return (fileType > 0 && fileType < types.length) ? types[fileType] : types[0];
	}

	/**
	 * Is this a text kind, which a range can write?
	 */
	public boolean I()
	{
		return text;
	}

	/**
	 * Is the text written in Unicode?
	 */
	public boolean Z()
	{
		return unicode;
	}

	/**
	 * Character between the values of a row.
	 */
	public char C()
	{
		return separator;
	}
}
