package R;

import BI.CopyContext;

/**
 * Copy context between sheets or books: the source and destination, and the copy type. The
 * type's 0x8000 bit marks an undo save, its 0x4000 bit an undo rollback.
 */
public class SheetCopyContext extends CopyContext
{
	/**
	 * The books come from the sheets through setSheets, or are set directly by the book
	 * constructor, which leaves both sheets null.
	 */
	private Book srcBook;
	private Book dstBook;
	private Sheet srcSheet;
	private Sheet dstSheet;
	private short copyType;

	protected SheetCopyContext(CopyContext owner)
	{
		super(owner);
	}

	public SheetCopyContext(Book srcBook, Book dstBook)
	{
		this.srcBook = srcBook;
		this.dstBook = dstBook;
	}

	public SheetCopyContext(Sheet srcSheet, Sheet dstSheet)
	{
		// setSheets takes the destination first, so the order here is reversed.
		setSheets(dstSheet, srcSheet);
	}

	/**
	 * Sets the destination and source sheets, and their books.
	 */
	public void setSheets(Sheet dstSheet, Sheet srcSheet)
	{
		this.dstSheet = dstSheet;
		this.srcSheet = srcSheet;
		dstBook = (null != dstSheet) ? dstSheet.getBook() : null;
		srcBook = (null != srcSheet) ? srcSheet.getBook() : null;
	}

	/**
	 * The copy type.
	 */
	public short getCopyType()
	{
		return copyType;
	}

	public void setCopyType(short copyType)
	{
		this.copyType = copyType;
	}

	@Override
	public boolean isUndoSave()
	{
		return 0 != (copyType & 0x8000);
	}

	@Override
	public boolean isUndoRollback()
	{
		return 0 != (copyType & 0x4000);
	}

	public Book getSrcBook()
	{
		return srcBook;
	}

	public Book getDstBook()
	{
		return dstBook;
	}

	public Sheet getSrcSheet()
	{
		return srcSheet;
	}

	public Sheet getDstSheet()
	{
		return dstSheet;
	}

	/**
	 * Compares by identity, so two null books, or two null sheets below, count as the same.
	 */
	public boolean isCopyBetweenBooks()
	{
		return srcBook != dstBook;
	}

	public boolean isCopyBetweenSheets()
	{
		return srcSheet != dstSheet;
	}
}
