package R;

/**
 * The sizes of a pane's columns (or rows) in pixels at the painter's scale: digitWidth holds the
 * width of a digit that column widths (in 1/256 of it) count in.
 */
public class AxisSizes
{
	private final PanePainter m_painter;
	private final boolean m_bRows;
	int digitWidth = 7;

	AxisSizes(PanePainter painter, boolean rows)
	{
		m_painter = painter;
		m_bRows = rows;
	}

	// the size of row or column index, 0 when it is hidden
	int sizeOf(int index)
	{
		Sheet sheet = m_painter.m_sheet;
		if (sheet.isRCHidden(m_bRows ? RowsOrColumns.ROWS : RowsOrColumns.COLUMNS, index))
			return 0;
		// Row heights are in twips, 1440 per inch, and +720 rounds: 300 twips at 96 ppi gives
		// (28800+720)/1440 = 20 px.
		if (m_bRows)
			return (sheet.getRowHeight(index) * m_painter.m_nPixelsPerInchY + 720) / 1440;
		// Widths are in 1/256 of a digit: 2304 at digitWidth 7 gives (16128+128)/256 = 63 px.
		return (sheet.getColWidth(index) * digitWidth + 128) / 256;
	}

	// the default size
	int defaultSize()
	{
		Sheet sheet = m_painter.m_sheet;
		if (m_bRows)
			return (sheet.m_rowInfo.getDefaultSize() * m_painter.m_nPixelsPerInchY + 720) / 1440;
		return (sheet.m_colInfo.getDefaultSize() * digitWidth + 128) / 256;
	}
}
