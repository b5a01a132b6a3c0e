package R;

/**
 * Information on a run of rows or columns first..last that share it: size, format and flags.
 */
public class RowColRun {
	int m_nFirst;
	int m_nLast;
	/** height in twips of a row, width in 1/256 of a character of a column */
	int m_nSize;
	/** the size is the sheet's default and follows it */
	boolean m_bDefault = true;
	/** hidden */
	public boolean m_bHidden;
	/** a row's height follows its content (not set by hand) */
	public boolean m_bAutoSize = true;
	CellFormat m_format;

	/**
	 * A new run is default-sized, shown and auto-sized until told otherwise.
	 */
	RowColRun(int first, int last, int size, CellFormat format) {
		m_nFirst = first;
		m_nLast = last;
		m_nSize = size;
		m_format = format;
	}

	/**
	 * Keeps all of src's information but gives it another range, as split and copy need.
	 */
	RowColRun(RowColRun src, int first, int last) {
		this(first, last, src.m_nSize, src.m_format);
		m_bDefault = src.m_bDefault;
		m_bHidden = src.m_bHidden;
		m_bAutoSize = src.m_bAutoSize;
	}

	public boolean isHidden() {
		return m_bHidden;
	}

	public int getFirstRC() {
		return m_nFirst;
	}

	public int getLastRC() {
		return m_nLast;
	}

	public int getSize() {
		return m_nSize;
	}

	public CellFormat getFormat() {
		return m_format;
	}
}
