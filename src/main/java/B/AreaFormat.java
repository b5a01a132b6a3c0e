package B;

/**
 * The format of an area of a chart: its fill and its outline, automatic by default.
 */
public class AreaFormat
{
	O.NZ m_fill = new O.NZ(true, false, 0, 0, 0, null);
	O.OZ m_line = new O.OZ(true, false, 0, 1, 0);

	public O.NZ getFill()
	{
		return m_fill;
	}

	public O.OZ getLineStyle()
	{
		return m_line;
	}
}
