package R;

/**
 * Placement and printing properties of an object.
 */
public interface ObjectPlacement extends BI.PropertySet {

	/**
	 * Get the placement style.
	 */
	ShapeCellPosition.EPlacement getPlacementStyle();

	/**
	 * Set the placement style.
	 *
	 * @param ePlacement The placement style.
	 */
	void setPlacementStyle(ShapeCellPosition.EPlacement ePlacement);

	/**
	 * Get whether object printing is enabled.
	 */
	boolean isPrintObject();

	/**
	 * Set whether object printing is enabled.
	 *
	 * @param bValue The value.
	 */

	void setPrintObject(boolean bValue);

	final static class EProperty extends BI.PropertySet.EProperty {
		/**
		 * Counts up from 0 and is never reset; each getNextPosition call takes the next value.
		 */
		private static int position = 0;

		/**
		 * Each call hands out the next index from a counter shared by every ObjectPlacement.EProperty, so
		 * ePlacement and ePrintObject get distinct positions.
		 */
		public int getNextPosition() {
			return position++;
		}
	}
	/**
	 * Placement style property.
	 */
	final static ObjectPlacement.EProperty ePlacement = new ObjectPlacement.EProperty();
	/**
	 * Print object property.
	 */
	final static ObjectPlacement.EProperty ePrintObject = new ObjectPlacement.EProperty();
}
