package R;

/**
 * A border of a file's styles: style and color of its top, bottom, left, right and diagonal sides,
 * in that order; style 0 leaves a side without a line.
 */
class BordersData {
	int[] BorderStyle = new int[5];
	/**
	 * Each side has its own color object starting at index 64, so changing one side leaves the
	 * others.
	 */
	O.IndexedColor[] BorderColorIndex = { new O.IndexedColor(64), new O.IndexedColor(64), new O.IndexedColor(64), new O.IndexedColor(64), new O.IndexedColor(64) };
}
