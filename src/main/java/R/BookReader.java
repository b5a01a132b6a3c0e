package R;

import java.awt.Color;

import org.w3c.dom.Element;

/**
 * Base of the file readers: the package of the file (zipPackage), the book read into (readTarget) and the reader of
 * the sheets' drawings, comments and VML shapes (drawingReader), with the helpers they share.
 */
public abstract class BookReader {
	protected EI.ZipPackage zipPackage;
	protected ReadContext readTarget;
	protected DrawingXmlContext drawingReader;

	BookReader(EI.ZipPackage exch, ReadContext entireBook) {
		zipPackage = exch;
		readTarget = entireBook;
		drawingReader = new DrawingXmlContext(entireBook.bookImpl());
	}

	/**
	 * Reads the whole file into the book.
	 */
	public abstract void Construct();

	public abstract Theme getTheme();

	/**
	 * Reads a font element into font.
	 */
	protected abstract void readFont(Element node, O.TextFont font);

	/**
	 * The formula text with the external book numbers replaced by the books' names.
	 */
	abstract String replaceBookNumbers(String name);

	/**
	 * Reads the .xlsx file at path into book.
	 */
	public static void read(String path, Book book) throws java.io.IOException {
		EI.ZipPackage file = new EI.ZipPackage(path);
		try {
			new XlsxReader(file, new ReadContext(book)).Construct();
		} finally {
			// Closed even when reading throws.
			file.close();
		}
	}

	/**
	 * The path of relative (a relationship's target, "../drawings/drawing1.xml") seen from the folder
	 * base; a target starting with / is from the root.
	 */
	static String CombinePath(String base, String relative) {
		// A rooted relative loses its slash unless base is rooted too: base xl with
		// /xl/media/image1.png gives xl/media/image1.png.
		if (relative.startsWith("/"))
			return base.startsWith("/") ? relative : relative.substring(1);
		String path = base.endsWith("/") ? base + relative : base + "/" + relative;
		java.util.LinkedList<String> parts = new java.util.LinkedList<String>();
		// A rooted base splits into a leading empty part, so the result stays rooted. ".." drops
		// the part before it and "." is skipped: xl/worksheets with ../drawings/drawing1.xml gives
		// xl/drawings/drawing1.xml. More ".." than parts makes removeLast throw
		// NoSuchElementException.
		for (String part : path.split("/")) {
			if (part.equals(".."))
				parts.removeLast();
			else if (!part.equals("."))
				parts.add(part);
		}
		return String.join("/", parts);
	}

	/**
	 * The relationships part of a part: xl/x/y.xml has xl/x/_rels/y.xml.rels.
	 */
	static String GetCorrespondingRelations(String partPath) {
		// With no slash, slash is -1, so y.xml gives _rels/y.xml.rels.
		int slash = partPath.lastIndexOf('/');
		return partPath.substring(0, slash + 1) + "_rels/" + partPath.substring(slash + 1) + ".rels";
	}

	/**
	 * The color lightened (tint above 0) or darkened (below 0) by the tint's part of its luminance.
	 */
	static Color ConvertColorByTint(Color color, double tint) {
		float[] hsl = toHSL(color);
		// Luminance 0.8 with tint -0.25 becomes 0.6; luminance 0.4 with tint 0.5 becomes 0.4 * 0.5
		// + 0.5 = 0.7.
		if (tint < 0)
			hsl[2] = (float) (hsl[2] * (1 + tint));
		else
			hsl[2] = (float) (hsl[2] * (1 - tint) + tint);
		return fromHSL(hsl);
	}

	private static float[] toHSL(Color c) {
		float r = c.getRed() / 255f, g = c.getGreen() / 255f, b = c.getBlue() / 255f;
		float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
		float h = 0, s = 0, l = (max + min) / 2;
		if (max != min) {
			float d = max - min;
			s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
			// Adding 6 keeps a red-maximum hue non-negative; dividing by 6 below puts every hue in
			// 0..1.
			if (max == r)
				h = (g - b) / d + (g < b ? 6 : 0);
			else if (max == g)
				h = (b - r) / d + 2;
			else
				h = (r - g) / d + 4;
			h /= 6;
		}
		return new float[] { h, s, l };
	}

	private static Color fromHSL(float[] hsl) {
		float h = hsl[0], s = hsl[1], l = Math.max(0, Math.min(1, hsl[2]));
		if (s == 0)
			return new Color(l, l, l);
		float q = l < 0.5f ? l * (1 + s) : l + s - l * s, p = 2 * l - q;
		return new Color(hue(p, q, h + 1f / 3), hue(p, q, h), hue(p, q, h - 1f / 3));
	}

	private static float hue(float p, float q, float t) {
		if (t < 0)
			t += 1;
		if (t > 1)
			t -= 1;
		float v = t < 1f / 6 ? p + (q - p) * 6 * t : t < 0.5f ? q : t < 2f / 3 ? p + (q - p) * (2f / 3 - t) * 6 : p;
		// Color's float constructor throws outside 0..1, so rounding overshoot is clamped away.
		return Math.max(0, Math.min(1, v));
	}

	/**
	 * The order fixes the numbers: a style's number is its index + 1, so reordering changes every
	 * style read. The same holds for CF_OPERATORS and CF_TYPES.
	 */
	private static final String[] GRADIENT_STYLES = { "Horizontal", "Vertical", "Diagonl_Up", "Diagonl_Down",
			"From_Corner", "From_Center" };

	/**
	 * The number of a gradient style: 1 horizontal, 2 vertical, 3 diagonal up, 4 diagonal down,
	 * 5 from a corner, 6 from the center, 0 none.
	 */
	static int StringToExcelGradientStyle(String style) {
		for (int i = 0; i < GRADIENT_STYLES.length; i++)
			if (GRADIENT_STYLES[i].equalsIgnoreCase(style))
				return i + 1;
		return 0;
	}

	/**
	 * Sets the style and variant of a two-color linear gradient fill from its angle.
	 */
	static void SetGradientStyleVariant(FillPatternData fill, double degree) {
		// The angle is cut to whole degrees. 90 and 270 give horizontal, 0 and 180 vertical, 45
		// and 225 diagonal up, any other diagonal down. A negative angle never matches and is
		// diagonal down, variant 1. 270 gives horizontal, variant 2.
		int d = (int) degree;
		fill.GradientStyle = StringToExcelGradientStyle(d % 180 == 90 ? "Horizontal" : d % 180 == 0 ? "Vertical"
				: d % 180 == 45 ? "Diagonl_Up" : "Diagonl_Down");
		fill.GradientVariant = d >= 180 ? 2 : 1;
	}

	/**
	 * The palette index of a file's indexed color: 0 to 63 the book's colors, 64 and 65 the system's
	 * text and window colors; another index gives dflt.
	 */
	static int fixClr(int index, int dflt) {
		return index >= 0 && index <= 65 ? index : dflt;
	}

	private static final String[] CF_OPERATORS = { "between", "notBetween", "equal", "notEqual", "greaterThan",
			"lessThan", "greaterThanOrEqual", "lessThanOrEqual", "beginsWith", "endsWith", "containsText",
			"notContains" };

	/**
	 * The number of a conditional format operator: its place in CF_OPERATORS from 1, 0 for none.
	 */
	static int getCFOperator(String op) {
		for (int i = 0; i < CF_OPERATORS.length; i++)
			if (CF_OPERATORS[i].equalsIgnoreCase(op))
				return i + 1;
		return 0;
	}

	private static final String[] CF_TYPES = { "cellIs", "expression", "colorScale", "dataBar", "iconSet", "top10",
			"uniqueValues", "duplicateValues", "containsText", "notContainsText", "beginsWith", "endsWith",
			"containsBlanks", "notContainsBlanks", "containsErrors", "notContainsErrors", "timePeriod",
			"aboveAverage" };

	/**
	 * The number of a conditional format rule type: its place in CF_TYPES from 1, 0 for none.
	 */
	static int getCFType(String type) {
		for (int i = 0; i < CF_TYPES.length; i++)
			if (CF_TYPES[i].equalsIgnoreCase(type))
				return i + 1;
		return 0;
	}
}
