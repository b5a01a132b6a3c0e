/*
 * Holds a sheet's print settings as package-visible fields that start with the defaults shown,
 * each changed by its own setter, which stores the value exactly as given. The two page-break
 * lists are fixed objects handed out by getters, so callers change the breaks in place rather than
 * replacing them.
 */
package R;

/**
 * The print setup of a sheet: header and footer, margins in inches, centering, gridlines and
 * headings, paper, scale, fitting, page order, orientation, copies and the manual page breaks.
 */
public class PrintSetup {
	String m_header = "";
	String m_footer = "";
	/**
	 * Unlike m_header and m_footer, which start as empty strings, these two start null until their
	 * setters run.
	 */
	String m_fullHeaderString;
	String m_fullFooterString;
	double m_leftPageMargin = .75;
	double m_rightPageMargin = .75;
	double m_topPageMargin = 1;
	double m_bottomPageMargin = 1;
	double m_headerPageMargin = .5;
	double m_footerPageMargin = .5;
	boolean m_horizontalCentered;
	boolean m_verticalCentered;
	boolean m_showGridLines;
	boolean m_showRowHeadings;
	boolean m_showColHeadings;
	short m_paperSize = 1;
	/**
	 * Scale starts at 100 and fit-to width and height at 1 each; no setter touches another field,
	 * so both kinds of value are kept side by side.
	 */
	int m_scale = 100;
	int m_firstPageNumber = 1;
	int m_fitToWidth = 1;
	int m_fitToHeight = 1;
	boolean m_leftToRight;
	boolean m_landscape;
	boolean m_noColor;
	int m_numberOfCopies = 1;
	/**
	 * Final and created with the setup, so getRowBreaks and getColBreaks return the same two
	 * objects for its whole life.
	 */
	private final PageBreaks m_rowBreaks = new PageBreaks(), m_colBreaks = new PageBreaks();

	public void setHeader(String value) {
		m_header = value;
	}

	public void setFooter(String value) {
		m_footer = value;
	}

	public void setFullHeaderString(String value) {
		m_fullHeaderString = value;
	}

	public void setFullFooterString(String value) {
		m_fullFooterString = value;
	}

	public void setLeftPageMargin(double value) {
		m_leftPageMargin = value;
	}

	public void setRightPageMargin(double value) {
		m_rightPageMargin = value;
	}

	public void setTopPageMargin(double value) {
		m_topPageMargin = value;
	}

	public void setBottomPageMargin(double value) {
		m_bottomPageMargin = value;
	}

	public void setHeaderPageMargin(double value) {
		m_headerPageMargin = value;
	}

	public void setFooterPageMargin(double value) {
		m_footerPageMargin = value;
	}

	public void setHorizontalCentered(boolean value) {
		m_horizontalCentered = value;
	}

	public void setVerticalCentered(boolean value) {
		m_verticalCentered = value;
	}

	public void setShowGridLines(boolean value) {
		m_showGridLines = value;
	}

	public void setShowRowHeadings(boolean value) {
		m_showRowHeadings = value;
	}

	public void setShowColHeadings(boolean value) {
		m_showColHeadings = value;
	}

	public void setPaperSize(short value) {
		m_paperSize = value;
	}

	/**
	 * Any int is stored, with no range check.
	 */
	public void setScale(int value) {
		m_scale = value;
	}

	public void setFirstPageNumber(int value) {
		m_firstPageNumber = value;
	}

	public void setFitToWidth(int value) {
		m_fitToWidth = value;
	}

	public void setFitToHeight(int value) {
		m_fitToHeight = value;
	}

	public void setLeftToRight(boolean value) {
		m_leftToRight = value;
	}

	public void setLandscape(boolean value) {
		m_landscape = value;
	}

	public void setNoColor(boolean value) {
		m_noColor = value;
	}

	public void setNumberOfCopies(int value) {
		m_numberOfCopies = value;
	}

	public PageBreaks getRowBreaks() {
		return m_rowBreaks;
	}

	public PageBreaks getColBreaks() {
		return m_colBreaks;
	}
}
