package R;

import java.util.Hashtable;

/**
 * What the VML and DrawingML readers and writers of one book share: the book, and the shape type
 * ids read so far against their shape type numbers (as strings).
 */
public class ML
{
	public Hashtable	G	= new Hashtable();
	private final TI	book;

	public ML(TI book)
	{
		this.book	= book;
	}

	/**
	 * The book the shapes are read into or written from.
	 */
	public TI getXlsxDirector()
	{
		return book;
	}
}
