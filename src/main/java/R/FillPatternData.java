package R;

/**
 * A fill of a file's styles: pattern (0 none, 1 solid, 51 gradient), foreground and background
 * colors, gradient style and variant.
 */
class FillPatternData {
	int pattern;
	/**
	 * Each fill starts with its own colour objects, not shared ones.
	 */
	O.IndexedColor foreground = new O.IndexedColor(64);
	O.IndexedColor background = new O.IndexedColor(65);
	int GradientStyle;
	int GradientVariant;
}
