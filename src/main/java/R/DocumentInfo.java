package R;

/**
 * The file type and save options that a book was read with.
 */
public class DocumentInfo
{

	private Book book;
	private DocumentType fileType;
	private DocumentSaveOptions documentOptions;

	/**
	 * Keeps the file type and the document options of a read book.
	 */
	DocumentInfo(Book book)
	{
		this.book = book;

		// An unknown file type code maps to the book kind.
		this.fileType = DocumentType.fromCode(this.book.getReadResults().getFileType());
		// The options are taken from the read results, including the open password.
		this.documentOptions = new DocumentSaveOptions(this.book.getReadResults(), this.book.getReadResults().getOpenPassword(), null);
	}

	public DocumentSaveOptions getDocumentSaveOptions()
	{
		// Every call returns a new DocumentSaveOptions built from the stored options.
		return new DocumentSaveOptions(book.getGroup(), documentOptions);
	}
}
