/*
 * Holds the optional format of one point: a backdrop made on first request, a marker, explosion
 * and invert-negative settings, and data labels made with the chart.
 */
package B;

/**
 * One data point of a series with a format of its own.
 */
public class DataPoint
{
	AreaFormat m_backDrop;
	ChartMarker m_marker;
	/**
	 * -1 means unset; getExplosion then reports 0, and only hasExplosion tells the two cases
	 * apart.
	 */
	int m_explosion = -1;
	/**
	 * -1 means unset and 1 means inverted; any other value reads as not inverted.
	 */
	int m_invertNegative = -1;
	public final DataLabels m_dataLabel;

	DataPoint(ChartModel chart)
	{
		m_dataLabel = new DataLabels(chart);
	}

	public boolean hasBackDrop()
	{
		return m_backDrop != null;
	}

	public AreaFormat getBackDropImpl()
	{
		if (m_backDrop == null)
			m_backDrop = new AreaFormat();
		return m_backDrop;
	}

	public boolean hasExplosion()
	{
		return m_explosion >= 0;
	}

	public int getExplosion()
	{
		return Math.max(m_explosion, 0);
	}

	public boolean hasInvertNegative()
	{
		return m_invertNegative >= 0;
	}

	public boolean isInvertNegative()
	{
		return m_invertNegative == 1;
	}

	public boolean hasMarker()
	{
		return m_marker != null;
	}

	public ChartMarker getMarker()
	{
		return m_marker;
	}
}
