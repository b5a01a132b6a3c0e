package R;

/**
 * The position of a top-level shape on a sheet, in columns and rows: the whole part is the cell,
 * the fraction the place in it.
 */
public class ShapeCellPosition
{
	/**
	 * How a shape follows the cells under it: moved and sized with them, moved only, or not at all.
	 */
	public enum EPlacement
	{
		eMoveAndSize, eMove, eFreeFloating
	}

	/**
	 * A left of 2.5 lies halfway across column 2. No order between left and right, or between top
	 * and bottom, is enforced.
	 */
	private double left;
	private double top;
	private double right;
	private double bottom;

	public ShapeCellPosition(double left, double top, double right, double bottom)
	{
		setPosition(left, top, right, bottom);
	}

	public double getLeft()
	{
		return left;
	}

	public double getTop()
	{
		return top;
	}

	public double getRight()
	{
		return right;
	}

	public double getBottom()
	{
		return bottom;
	}

	public void setPosition(double left, double top, double right, double bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
