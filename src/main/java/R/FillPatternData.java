package R;

/**
 * A fill of a file's styles: pattern (I, 0 none, 1 solid, 51 gradient), foreground (Z) and
 * background (C) colors, gradient style and variant.
 */
class FillPatternData {
	int I;
	O.JZ Z = new O.JZ(64);
	O.JZ C = new O.JZ(65);
	int GradientStyle;
	int GradientVariant;
}
