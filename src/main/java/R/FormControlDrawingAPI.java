package R;

import BI.AccessException;

import com.mirafen.CellException;

/**
 * Drawing object extensions for form controls.
 */
public interface FormControlDrawingAPI extends S.DrawingAPI
{
	/**
	 * Add a form control.
	 * @param 	controlType		control type
	 * @param 	rect			anchoring rectangle
	 * @return 	the script API of the new control
	 */
	public S.ShapeAPI addFormControl(FormControlType controlType, ShapeCellPosition rect)
			throws AccessException;

	/**
	 * Draw a form control.
	 */
	public void drawFormControl(FormControlType controlType) throws AccessException;

	/**
	 * Get the form control mode.
	 *
	 * @return 	the form control type to be inserted.
	 */
	public FormControlType getDrawingModeFormControl() throws CellException;

	/**
	 * Create an anchor for the drawing objects.
	 *
     * @param 	x1 x1
     * @param 	y1 y1
	 * @param 	x2 x2
	 * @param 	y2 y2
	 * @return	the anchor rectangle
	 */
	public ShapeCellPosition createShapeAnchor(double x1, double y1, double x2, double y2);

	/**
	 * Add a chart.
	 * @param rect the size and position
	 */
	ChartObject.API addChart(ShapeCellPosition rect) throws AccessException;
}
