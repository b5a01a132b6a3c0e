package R;

/**
 * Kind of a document file. Codes: 0 a book, 1 tab-separated text, 2 comma-separated text, 3 Unicode
 * tab-separated text.
 */
public class DocumentType
{
	/**
	 * Indexed by file type code. The order must match the codes in the class comment.
	 */
	private static final DocumentType[] types =
	{
		new DocumentType(false, false, '\t'),
		new DocumentType(true, false, '\t'),
		new DocumentType(true, false, ','),
		new DocumentType(true, true, '\t'),
	};

	private final boolean text;
	private final boolean unicode;
	private final char    separator;

	private DocumentType(boolean text, boolean unicode, char separator)
	{
		this.text      = text;
		this.unicode   = unicode;
		this.separator = separator;
	}

	/**
	 * The kind for a file type code; an unknown code is a book.
	 */
	public static DocumentType fromCode(int fileType)
	{
		// Code 0 and any out-of-range code, such as -1 or 4, give types[0].
		return (fileType > 0 && fileType < types.length) ? types[fileType] : types[0];
	}

	/**
	 * Is this a text kind, which a range can write?
	 */
	public boolean isText()
	{
		return text;
	}

	/**
	 * Is the text written in Unicode?
	 */
	public boolean isUnicode()
	{
		return unicode;
	}

	/**
	 * Character between the values of a row.
	 */
	public char getSeparator()
	{
		return separator;
	}
}
