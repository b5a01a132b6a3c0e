package R;

public class DocumentInfo
{

	private Book book;
	private JF fileType;
	private FF documentOptions;

	/**
	 * Keeps the file type and the document options of a read book.
	 */
	DocumentInfo(Book book)
	{
		this.book = book;

		this.fileType = JF.I(this.book.getReadResults().getFileType());
		// The options are taken from the read results, including the open password.
		this.documentOptions = new FF(this.book.getReadResults(), this.book.getReadResults().getOpenPassword(), null);
	}

	public FF getDocumentSaveOptions()
	{
		// Every call returns a new FF built from the stored options.
		return new FF(book.getGroup(), documentOptions);
	}
}
