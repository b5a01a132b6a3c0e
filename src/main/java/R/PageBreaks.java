package R;

/**
 * The manual page breaks of a sheet in one direction: the rows or columns that start a page.
 */
public class PageBreaks {
	/**
	 * Empty until set, meaning no manual breaks.
	 */
	int[] m_breaks = new int[0];

	public void setBreaks(int[] breaks) {
		// Copied, so later changes to the caller's array leave the breaks as they are; a null
		// array throws.
		m_breaks = breaks.clone();
	}
}
