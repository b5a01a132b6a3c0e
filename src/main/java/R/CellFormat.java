package R;

import BI.ValueFormat;

/**
 * A cell format: the value format, font, alignment, fill and protection of cells.
 */
public class CellFormat {
	public ValueFormat m_valueFormat;
	public O.TextFont m_font;
	short m_nHAlign;
	/** 0 top, 1 center, 2 bottom */
	public short m_eVAlignment = 2;
	/** 0 horizontal, 1 to 180 rotated, 255 stacked */
	public short m_eOrientation;
	public boolean m_bWrap;
	public boolean m_bMergeCells;
	short m_nIndent;
	/** 0 none, 1 solid, others patterned in m_nFGColor */
	public short m_nFillPattern;
	public O.IndexedColor m_nFGColor = new O.IndexedColor(64);
	/**
	 * Cells start locked.
	 */
	boolean m_bLocked = true;
	boolean m_bHidden;
	public O.IndexedColor m_nBGColor = new O.IndexedColor(65);
	/** 1 horizontal .. 6 from the center, 0 no gradient (BookReader.StringToExcelGradientStyle) */
	int gradientStyle;
	int gradientVar;
	short m_eReadingOrder;
	/** the lines around the cell */
	public Border m_border = new Border();
	/** the parts of the format a file set */
	boolean m_bUseFormat, m_bUseFont, m_bUsePattern, m_bUseBorder, m_bUseAlignmentAndWrap, m_bUseLockedAndHidden;
	DataValidation m_validationRule;

	/**
	 * The style (0 none, 1 thin, 2 medium, 5 thick, 6 double, others dashed or dotted) and color of
	 * each side of a cell.
	 */
	public static class Border {
		public byte m_nTopStyle, m_nBottomStyle, m_nLeftStyle, m_nRightStyle;
		public O.IndexedColor m_nTopColor = new O.IndexedColor(64), m_nBottomColor = new O.IndexedColor(64), m_nLeftColor = new O.IndexedColor(64),
				m_nRightColor = new O.IndexedColor(64);

		Border() {
		}

		Border(Border src) {
			m_nTopStyle = src.m_nTopStyle;
			m_nBottomStyle = src.m_nBottomStyle;
			m_nLeftStyle = src.m_nLeftStyle;
			m_nRightStyle = src.m_nRightStyle;
			// Colors are shared by reference with src. Replace a color rather than changing it in
			// place.
			m_nTopColor = src.m_nTopColor;
			m_nBottomColor = src.m_nBottomColor;
			m_nLeftColor = src.m_nLeftColor;
			m_nRightColor = src.m_nRightColor;
		}

		boolean same(Border b) {
			// Colors compare with equals, so equal colors held in different objects count as the
			// same.
			return m_nTopStyle == b.m_nTopStyle && m_nBottomStyle == b.m_nBottomStyle && m_nLeftStyle == b.m_nLeftStyle
				&& m_nRightStyle == b.m_nRightStyle && m_nTopColor.equals(b.m_nTopColor)
				&& m_nBottomColor.equals(b.m_nBottomColor) && m_nLeftColor.equals(b.m_nLeftColor)
				&& m_nRightColor.equals(b.m_nRightColor);
		}
	}

	CellFormat() {
	}

	/**
	 * All other fields keep their defaults: bottom alignment, locked, no fill and an empty border.
	 */
	CellFormat(ValueFormat valueFormat, O.TextFont font) {
		m_valueFormat = valueFormat;
		m_font = font;
	}

	CellFormat(CellFormat src) {
		m_valueFormat = src.m_valueFormat;
		m_font = src.m_font;
		m_nHAlign = src.m_nHAlign;
		m_eVAlignment = src.m_eVAlignment;
		m_eOrientation = src.m_eOrientation;
		m_bWrap = src.m_bWrap;
		m_bMergeCells = src.m_bMergeCells;
		m_nIndent = src.m_nIndent;
		m_nFillPattern = src.m_nFillPattern;
		// Colors, font, value format and validation rule are shared by reference.
		m_nFGColor = src.m_nFGColor;
		m_bLocked = src.m_bLocked;
		m_bHidden = src.m_bHidden;
		m_nBGColor = src.m_nBGColor;
		gradientStyle = src.gradientStyle;
		gradientVar = src.gradientVar;
		m_eReadingOrder = src.m_eReadingOrder;
		// Only the border gets a new object, so border changes on the copy leave src alone.
		m_border = new Border(src.m_border);
		m_validationRule = src.m_validationRule;
	}

	/**
	 * Whether the two formats set the same attributes.
	 */
	boolean same(CellFormat f) {
		// The value format and validation rule must be the same objects, while the font and colors
		// need only be equal. m_font must not be null. The m_bUse flags are not compared.
		return m_valueFormat == f.m_valueFormat && m_font.equals(f.m_font) && m_nHAlign == f.m_nHAlign
			&& m_eVAlignment == f.m_eVAlignment && m_eOrientation == f.m_eOrientation && m_bWrap == f.m_bWrap
			&& m_bMergeCells == f.m_bMergeCells && m_nIndent == f.m_nIndent
			&& m_nFillPattern == f.m_nFillPattern && m_nFGColor.equals(f.m_nFGColor) && m_bLocked == f.m_bLocked
			&& m_bHidden == f.m_bHidden && m_nBGColor.equals(f.m_nBGColor) && gradientStyle == f.gradientStyle
			&& gradientVar == f.gradientVar && m_eReadingOrder == f.m_eReadingOrder && m_border.same(f.m_border)
			&& m_validationRule == f.m_validationRule;
	}

	public ValueFormat getValueFormat() {
		return m_valueFormat;
	}

	public O.TextFont getFont() {
		return m_font;
	}

	/**
	 * 0 general, 1 left, 2 center, 3 right, 4 fill, 5 justify.
	 */
	public int getHorizontalAlignment() {
		return m_nHAlign;
	}

	/**
	 * The indent in characters.
	 */
	public int getIndent() {
		return m_nIndent;
	}

	public boolean isLocked() {
		return m_bLocked;
	}

	void setValueFormat(ValueFormat valueFormat) {
		m_valueFormat = valueFormat;
	}

	void setFont(O.TextFont font) {
		m_font = font;
	}

	void setHorizontalAlignment(short align) {
		m_nHAlign = align;
	}

	void setIndent(int indent) {
		// The cast to short wraps indents outside the short range.
		m_nIndent = (short) indent;
	}

	/**
	 * The fill: pattern 0 none, 1 solid in fg, others fg's pattern over bg.
	 */
	void setPattern(int pattern, O.IndexedColor fg, O.IndexedColor bg) {
		// The colors are kept as given, not copied.
		m_nFillPattern = (short) pattern;
		m_nFGColor = fg;
		m_nBGColor = bg;
	}

	void setValidationRule(DataValidation rule) {
		m_validationRule = rule;
	}
}
