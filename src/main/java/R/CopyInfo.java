package R;

/**
 * A copy context for sheets and books. It carries the undo region, whether the whole book is
 * copied, and the copy type bits read by the isUndo methods.
 */
public class CopyInfo extends SheetCopyContext
{
	// Private attribs
	private boolean	localName;
	private boolean copyFlag;
	private boolean copyEntireBook;
	private boolean clientFlag = true;
	private Range undoRegion;
	// Constructors...
	public CopyInfo ()
	{
		// With no owner, copyFlag stays false. Only the owner constructor sets it.
		this((BI.CopyContext)null);
	}

	protected CopyInfo (BI.CopyContext owner)
	{
		super(owner);
		// Copies created for an owner start with copyFlag set.
		copyFlag = true;
	}

	/**
	 *	Construct with source and destination books.
	 */
	public CopyInfo (Book srcBook, Book dstBook)
	{
		super(srcBook, dstBook);
	}

	/**
	 *	Construct with source and destination sheets.
	 */
	public CopyInfo (Sheet srcSheet, Sheet dstSheet)
	{
		super(srcSheet, dstSheet);
	}

	/**
	 * Two books that share a group count as one calc engine, even though the books differ.
	 */
	public boolean isCopyBetweenCalcEngines ()
	{
		// True only when the books differ and their caches hold different groups.
		return isCopyBetweenBooks() &&
			   getSrcBook().m_cache.m_group != getDstBook().m_cache.m_group;
	}

	public void setCopyEntireBook ()
	{
		copyEntireBook = true;
	}
	
	public boolean isCopyEntireBook ()
	{
		return copyEntireBook;
	}
	public void setUndoInfo (Range srcRegion)
	{
		undoRegion = srcRegion;
	}
	
	/**
	 * getCopyInfo sets 0x8000 when saving undo and 0x4000 on rollback. With the mask, types 2 and
	 * 0x8002 both count as an undo region.
	 */
	public boolean isUndoRegion ()
	{
		// Only the low 14 bits are compared; the mask excludes the 0x4000 and 0x8000 bits.
		return (getCopyType() & 0x3fff) == 2;
	}
	
	public boolean isUndoNonCell ()
	{
		return (getCopyType() & 0x3fff) == 3;
	}

	public boolean isLocalName ()
	{
		return this.localName;
	}

	public boolean setIsLocalName (boolean flag)
	{
		this.localName = flag;
		// Returns the flag just set.
		return this.localName;
	}

	public Range getUndoRegion()
	{
		return undoRegion;
	}
	
	public static CopyInfo getCopyInfo (BI.CopyContext owner, S.Drawing copyInfo)
	{
		CopyInfo copyDetails;
		
		// An existing CopyInfo owner is reused as is; any other owner gets a fresh wrapper.
		if (owner instanceof CopyInfo)
			copyDetails = (CopyInfo)owner;
		else {			
			// (short)-32768 is the 0x8000 bit. It is set when the owner saves undo, and 16384
			// (0x4000) is set on rollback.
			copyDetails = new CopyInfo(owner);
			
			// set an extra src sheet for undo
			if (copyInfo != null && copyInfo.getClient() != ((SheetDrawing)copyInfo.getDstCopy(owner)).getClient())
				copyDetails.setSheets(Sheet.fromDrawingClient(((SheetDrawing)copyInfo.getDstCopy(owner)).getClient()),
								Sheet.fromDrawingClient(copyInfo.getClient()));
			// get undo state from owner
				copyDetails.setCopyType(owner.isUndoSave() ? (short)-32768 :
										(owner.isUndoRollback() ? (short)16384 :
																	(short)0));
			}

		return copyDetails;
	}

   /**
	 * Indicates whether this object is being copied to a book that is resolving data collection extension definitions
	 *
	 * @return true if copied object is resolving data collection extension definitions else false
	 */
	public boolean isResolvingDataExtensions()
	{
		final Book book = getDstBook();

		// Returns false when there is no destination book or calc engine.
		if(book != null) {

		final CalcEngine calcEngine = book.getCalcEngine();

			// A book without a calc engine counts as not resolving.
			if(calcEngine != null)
				return calcEngine.isResolvingDataExtensions();
		}

		return false;

	}

}
