package R;

/**
 * What reading a file found out about it, kept by its book.
 */
public class ReadResults
{
	public final Book book;
	/**
	 * These fields are package-private: readers of this package set them, and the getters only
	 * report them.
	 */
	int fileType;
	int codePage;
	int encryption;
	String openPassword;

	public ReadResults(Book book)
	{
		this.book = book;
	}

	/**
	 * The kind of file read, a code of R.DocumentType.
	 */
	public int getFileType()
	{
		return fileType;
	}

	/**
	 * The code page of the file's texts, 0 when it named none.
	 */
	public int getCodePage()
	{
		return codePage;
	}

	/**
	 * How the file was encrypted, a code of R.EncryptionMode.
	 */
	public int getEncryption()
	{
		return encryption;
	}

	public String getOpenPassword()
	{
		return openPassword;
	}
}
