package B;

/**
 * Options of a chart's painting: whether texts may overlap, whether a cut text shows an
 * ellipsis, and whether a chart without data says so.
 */
public class ChartFeatures
{
	/**
	 * False by default, so texts may not overlap unless set; both indicators start on.
	 */
	boolean m_bAllowTextIntersect;
	boolean m_bShowMissingTextIndicator = true;
	boolean m_bShowNoDataLabel = true;

	public boolean isAllowTextIntersect()
	{
		return m_bAllowTextIntersect;
	}

	public boolean isShowMissingTextIndicator()
	{
		return m_bShowMissingTextIndicator;
	}

	public boolean isShowNoDataLabel()
	{
		return m_bShowNoDataLabel;
	}
}
