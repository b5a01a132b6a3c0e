/*
 * Holds a chart sheet's page settings with their defaults: 0.7 inch side margins, 0.75 inch top
 * and bottom, 0.3 inch header and footer, letter paper, landscape, colour, one copy and automatic
 * numbering from page 1. The class only reads these values back; the fields are set directly from
 * within the package.
 */
package B;

/**
 * The page setup of a chart sheet: margins in inches, paper, first page number, orientation,
 * colour, resolution and copies.
 */
public class ChartPageSetup
{
	public static final short kPaperLetter = 1;

	double m_left = 0.7;
	double m_right = 0.7;
	double m_top = 0.75;
	double m_bottom = 0.75;
	double m_header = 0.3;
	double m_footer = 0.3;
	short m_paper = kPaperLetter;
	int m_startPage = 1;
	boolean m_bAutoPageNumbering = true;
	boolean m_bLandscape = true;
	boolean m_bNoColor;
	/**
	 * Both resolutions are public fields, start at zero and have no getter in this class.
	 */
	public short m_sRes;
	public short m_sVRes;
	int m_copies = 1;

	public double getLeftMargin()
	{
		return m_left;
	}

	public double getRightMargin()
	{
		return m_right;
	}

	public double getTopMargin()
	{
		return m_top;
	}

	public double getBottomMargin()
	{
		return m_bottom;
	}

	public double getHeaderMargin()
	{
		return m_header;
	}

	public double getFooterMargin()
	{
		return m_footer;
	}

	public short getPaperSize()
	{
		return m_paper;
	}

	public int getStartPageNumber()
	{
		return m_startPage;
	}

	public boolean isAutoPageNumbering()
	{
		return m_bAutoPageNumbering;
	}

	public boolean isLandscape()
	{
		return m_bLandscape;
	}

	public boolean isNoColor()
	{
		return m_bNoColor;
	}

	public int getNumCopies()
	{
		return m_copies;
	}
}
