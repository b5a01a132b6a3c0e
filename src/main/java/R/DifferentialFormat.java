/*
 * Holds the parts of a cell format that a conditional format rule applies, together with a bit
 * mask of which parts are set. Each setIs...Defined call switches one bit through define, at the
 * index of the part's name in FLAGS. A part's value and its flag are therefore set by separate
 * calls. The font parts go into the single font object the format owns.
 */
package R;

/**
 * A differential format (dxf) of a conditional format: the parts of a cell format it sets, each
 * with a flag telling that it is set.
 */
class DifferentialFormat {
	final Sheet m_sheet;
	/** the parts set: bit i for FLAGS[i] */
	long m_nDefined;
	static final String[] FLAGS = { "Font", "FontStyle", "FontBold", "FontItalic", "FontUnderline", "FontStrikeout", "FontColor", "Pattern", "FillPattern", "PatternFG", "PatternBG", "Border", "TopBorder", "BottomBorder", "LeftBorder", "RightBorder", "Align", "VAlign", "HAlign", "Wrap", "Rotate", "Indent", "ReadingOrder", "ValueFormat" };
	/**
	 * The font starts with no group, and the bold, italic, strikeout, underline and colour setters
	 * change this one object in place.
	 */
	final O.TextFont m_font = new O.TextFont((BI.Group) null);
	short m_nFontUnderline;
	int m_nFontColor;
	byte m_nFillPattern;
	O.IndexedColor m_fgColor, m_bgColor;
	private final CellFormat.Border m_border = new CellFormat.Border();
	int m_nVAlign, m_nHAlign, m_nIndent;
	boolean m_bWrap;
	short m_nRotation, m_nReadingOrder;
	BI.ValueFormat m_valueFormat;

	DifferentialFormat(Sheet sheet) {
		m_sheet = sheet;
	}

	/**
	 * Sets or clears only bit flag, leaving the other bits alone: define(6, true) on 0 gives 0x40
	 * (FontColor), and define(6, false) then gives 0 again. Because the shift is on a long, flags
	 * up to 63 stay in range.
	 */
	private void define(int flag, boolean set) {
		m_nDefined = set ? m_nDefined | 1L << flag : m_nDefined & ~(1L << flag);
	}


	void setIsFontDefined(boolean set) {
		define(0, set);
	}

	void setIsFontStyleDefined(boolean set) {
		define(1, set);
	}

	void setIsFontBoldDefined(boolean set) {
		define(2, set);
	}

	void setIsFontItalicDefined(boolean set) {
		define(3, set);
	}

	void setIsFontUnderlineDefined(boolean set) {
		define(4, set);
	}

	void setIsFontStrikeoutDefined(boolean set) {
		define(5, set);
	}

	void setIsFontColorDefined(boolean set) {
		define(6, set);
	}

	void setIsPatternDefined(boolean set) {
		define(7, set);
	}

	void setIsFillPatternDefined(boolean set) {
		define(8, set);
	}

	void setIsPatternFGDefined(boolean set) {
		define(9, set);
	}

	void setIsPatternBGDefined(boolean set) {
		define(10, set);
	}

	void setIsBorderDefined(boolean set) {
		define(11, set);
	}

	void setIsTopBorderDefined(boolean set) {
		define(12, set);
	}

	void setIsBottomBorderDefined(boolean set) {
		define(13, set);
	}

	void setIsLeftBorderDefined(boolean set) {
		define(14, set);
	}

	void setIsRightBorderDefined(boolean set) {
		define(15, set);
	}

	void setIsAlignDefined(boolean set) {
		define(16, set);
	}

	void setIsVAlignDefined(boolean set) {
		define(17, set);
	}

	void setIsHAlignDefined(boolean set) {
		define(18, set);
	}

	void setIsWrapDefined(boolean set) {
		define(19, set);
	}

	void setIsRotateDefined(boolean set) {
		define(20, set);
	}

	void setIsIndentDefined(boolean set) {
		define(21, set);
	}

	void setIsReadingOrderDefined(boolean set) {
		define(22, set);
	}

	void setIsValueFormatDefined(boolean set) {
		define(23, set);
	}

	void setIsFontBold(boolean bold) {
		m_font.m_bBold = bold;
	}

	void setIsFontItalic(boolean italic) {
		m_font.m_bItalic = italic;
	}

	void setIsFontStrikeout(boolean strikeout) {
		m_font.m_bStrikeout = strikeout;
	}

	/**
	 * Keeps the underline kind as given, but the font only learns whether there is one: 0 turns it
	 * off and any other value turns it on.
	 */
	void setFontUnderline(short underline) {
		m_nFontUnderline = underline;
		m_font.m_bUnderline = underline != 0;
	}

	/**
	 * Keeps the colour index both as a number and as the font's colour, so the two agree only when
	 * set through this method.
	 */
	void setFontColor(int color) {
		m_nFontColor = color;
		m_font.setColor(new O.IndexedColor(color));
	}

	byte getFillPattern() {
		return m_nFillPattern;
	}

	void setFillPattern(byte pattern) {
		m_nFillPattern = pattern;
	}

	void setFGColor(O.IndexedColor color) {
		m_fgColor = color;
	}

	void setBGColor(O.IndexedColor color) {
		m_bgColor = color;
	}

	/**
	 * Returns the border object itself, so callers set its sides in place.
	 */
	CellFormat.Border getBorder() {
		return m_border;
	}

	void setVAlignment(int align) {
		m_nVAlign = align;
	}

	void setHAlignment(int align) {
		m_nHAlign = align;
	}

	void setIsWrap(boolean wrap) {
		m_bWrap = wrap;
	}

	void setRotation(short rotation) {
		m_nRotation = rotation;
	}

	void setIndent(int indent) {
		m_nIndent = indent;
	}

	void setReadingOrder(short order) {
		m_nReadingOrder = order;
	}

	void setValueFormat(BI.ValueFormat format) {
		m_valueFormat = format;
	}
}
