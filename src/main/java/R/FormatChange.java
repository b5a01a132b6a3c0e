package R;

/**
 * A change of the cell formats of a range of a sheet: changeFormat changes a format, and
 * dontChangeFormat marks what a format keeps.
 */
abstract class FormatChange {
	final Sheet m_sheet;
	/**
	 * The range whose formats change, on m_sheet; both are fixed at construction.
	 */
	final CellRange m_client;

	FormatChange(Sheet worksheet, CellRange client) {
		m_sheet = worksheet;
		m_client = client;
	}

	public abstract void dontChangeFormat(CellFormat formatInfo);

	public abstract void changeFormat(CellFormat formatInfo);
}
