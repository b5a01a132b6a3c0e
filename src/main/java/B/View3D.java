package B;

/**
 * The view of a 3-D chart: elevation and rotation in degrees, height and depth in percent of
 * the width, perspective distance, or right angled axes.
 */
public class View3D
{
	/**
	 * Defaults: elevation 15 and rotation 20 degrees, height and depth 100 percent of the width,
	 * distance 30.
	 */
	int m_elevation = 15;
	int m_rotation = 20;
	int m_heightRatio = 100;
	int m_depthRatio = 100;
	int m_distance = 30;
	/**
	 * Right-angled axes are on by default.
	 */
	boolean m_bRightAngles = true;

	public int getElevation()
	{
		return m_elevation;
	}

	public int getRotation()
	{
		return m_rotation;
	}

	public int getHeightRatio()
	{
		return m_heightRatio;
	}

	public int getDepthRatio()
	{
		return m_depthRatio;
	}

	public int getDistance()
	{
		return m_distance;
	}

	/**
	 * True when the axes stand at right angles, without perspective.
	 */
	public boolean isRightAngles()
	{
		return m_bRightAngles;
	}
}
