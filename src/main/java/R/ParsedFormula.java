package R;

/**
 * A compiled formula, as the calc engine makes it from formula text.
 */
public interface ParsedFormula {
	/**
	 * The sheet of the formula's leading reference when it names one, else null.
	 */
	Sheet get3dSheet();

	/**
	 * Puts the area of the formula's leading reference into range; false when it has none.
	 */
	boolean getRange(CellRange range);

	/**
	 * A copy of the formula for the destination of the copy context ci.
	 */
	ParsedFormula clone(CopyInfo ci);
}
