package R;

/**
 * A position over the cells given in rows and columns with fractions (an object's place).
 */
public class CellFractionRect
{
	double top;
	double left;
	double bottom;
	double right;

	/**
	 * The argument order is top, left, bottom, right.
	 */
	void set(double top, double left, double bottom, double right)
	{
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}
}
