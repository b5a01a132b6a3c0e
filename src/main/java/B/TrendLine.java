/*
 * Holds a series' trend line settings: the fit type, a polynomial order and a moving-average
 * period (both starting at 2), forecast distances forward and backward, and an intercept. It also
 * holds flags for showing R squared and the equation, and a line format of its own.
 */
package B;

/**
 * A trend line of a series. Type -1 linear, 0 polynomial, 1 exponential, 2 logarithmic, 3 power,
 * 4 moving average.
 */
public class TrendLine
{
	String m_name;
	short m_type = -1;
	int m_order = 2;
	int m_period = 2;
	double m_forward;
	double m_backward;
	/**
	 * NaN means automatic. isAutoIntercept tests for it with Double.isNaN, because NaN never
	 * equals itself under ==.
	 */
	double m_intercept = Double.NaN;
	boolean m_bRSquared;
	boolean m_bEquation;
	final AreaFormat m_line = new AreaFormat();

	public String getName()
	{
		return m_name;
	}

	public short getType()
	{
		return m_type;
	}

	public int getOrder()
	{
		return m_order;
	}

	public int getPeriod()
	{
		return m_period;
	}

	public double getForecastForward()
	{
		return m_forward;
	}

	public double getForecastBackward()
	{
		return m_backward;
	}

	public boolean isAutoIntercept()
	{
		return Double.isNaN(m_intercept);
	}

	public double getIntercept()
	{
		return m_intercept;
	}

	public boolean isDisplayRSquared()
	{
		return m_bRSquared;
	}

	public boolean isDisplayEquation()
	{
		return m_bEquation;
	}

	public AreaFormat getRWLine()
	{
		return m_line;
	}
}
