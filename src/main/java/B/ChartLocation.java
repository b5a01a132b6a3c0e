package B;

/**
 * Where a chart element stands: automatic, or in 1/4000 of the chart's inner size.
 */
public class ChartLocation
{
	final ChartAnchor m_anchor = new ChartAnchor();
	/**
	 * A new location is automatic.
	 */
	boolean m_bAuto = true;

	public boolean isAuto()
	{
		return m_bAuto;
	}

	public RWLocation getRWLocation()
	{
		// Each call makes a new view; it holds no values of its own and reads the current anchor
		// and flag each time.
		return new RWLocation();
	}

	/**
	 * The location as the file writes it: fractions of the chart's size, from its edges (the model
	 * keeps no offset from the automatic place), and for the plot its outer bounds, with the axis
	 * labels (the model keeps no inner area).
	 */
	public class RWLocation
	{
		public boolean isAutoLocation()
		{
			return m_bAuto;
		}

		public boolean isAutoSize()
		{
			// The model keeps one flag for both location and size, so these two always agree.
			return m_bAuto;
		}

		public boolean usesOffset()
		{
			return false;
		}

		public double getXOffset()
		{
			return 0;
		}

		public double getYOffset()
		{
			return 0;
		}

		public boolean isInner()
		{
			return false;
		}

		public double getX()
		{
			// For example, an anchor left of 1000 gives 0.25 of the chart's width.
			return m_anchor.left / 4000.0;
		}

		public double getY()
		{
			return m_anchor.top / 4000.0;
		}

		public double getWidth()
		{
			// For example, left 1000 and right 3000 give a width of 0.5.
			return (m_anchor.right - m_anchor.left) / 4000.0;
		}

		public double getHeight()
		{
			return (m_anchor.bottom - m_anchor.top) / 4000.0;
		}
	}
}
