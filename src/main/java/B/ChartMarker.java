package B;

/**
 * The markers of a line or scatter series. Style 0 none, 1 square, 2 diamond, 3 triangle, 4 x,
 * 5 star, 6 dot, 7 dash, 8 circle, 9 plus; an automatic marker takes the series' place in the
 * list of styles.
 */
public class ChartMarker
{
	final RWMarkerImpl m_marker = new RWMarkerImpl();

	public RWMarkerImpl getRWMarker(int seriesIndex)
	{
		// One marker object serves every series, so the automatic style is overwritten on each
		// call and must be read before asking for another series. Styles cycle 1 to 9: series 0
		// gets 1, series 8 gets 9 and series 9 gets 1 again.
		if (m_marker.m_bAuto)
			m_marker.m_style = (short) (1 + seriesIndex % 9);
		return m_marker;
	}

	public class RWMarkerImpl extends AreaFormat
	{
		boolean m_bAuto = true;
		short m_style;
		/**
		 * The default marker size is 5.
		 */
		int m_size = 5;

		public boolean isAuto()
		{
			return m_bAuto;
		}

		public short getStyle()
		{
			return m_style;
		}

		public int getSize()
		{
			return m_size;
		}

		public boolean isDefaultFormat()
		{
			// The format counts as default only while both fill and line are automatic.
			return m_fill.isAuto() && m_line.isAuto();
		}
	}
}
