package R;

/**
 * A value that the calc engine evaluated: a plain value, or a reference to cells.
 */
public abstract class EvaluatedValue extends BI.CellValue {
	/**
	 * Sets region to the cells the value refers to; false when it refers to no cells.
	 */
	public abstract boolean getRegion(Region region);
}
